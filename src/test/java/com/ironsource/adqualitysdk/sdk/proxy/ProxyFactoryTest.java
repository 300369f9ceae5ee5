/*
 * Tests ProxyFactory with a one-method interface. With a target, the listener sees each call and
 * its arguments, and the target supplies the return value. Without a target, every call reaches
 * the listener, including equals and hashCode. isProxy returns true only for proxies that
 * createProxy made, and false for the target, for null and for a plain java.lang.reflect.Proxy.
 */
package com.ironsource.adqualitysdk.sdk.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class ProxyFactoryTest {

    public interface Greeter {
        String greet(String name);
    }

    @Test
    public void listenerSeesEachCallAndTargetAnswersIt() {
        List<String> seen = new ArrayList<>();
        Greeter target = name -> "hi " + name;
        Greeter proxy = (Greeter) ProxyFactory.createProxy(Greeter.class, target,
                (p, method, args) -> seen.add(method.getName() + " " + args[0]));

        assertEquals("hi Ann", proxy.greet("Ann"));
        assertEquals("hi Bob", proxy.greet("Bob"));
        // The listener records calls in the order they were made.
        assertEquals(List.of("greet Ann", "greet Bob"), seen);

        assertTrue(ProxyFactory.isProxy(proxy));
        assertFalse(ProxyFactory.isProxy(target));
        assertFalse(ProxyFactory.isProxy(null));
        // A JDK proxy built directly is not counted, so isProxy checks more than whether the class
        // is a proxy class.
        assertFalse(ProxyFactory.isProxy(Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{Greeter.class}, (p, m, a) -> null)));
    }

    @Test
    public void withoutTargetObjectMethodsGoToTheHandler() {
        List<String> seen = new ArrayList<>();
        Greeter proxy = (Greeter) ProxyFactory.createProxy(Greeter.class, null,
                (p, method, args) -> seen.add(method.getName()));

        // Without a target, greet returns null.
        assertNull(proxy.greet("Ann"));
        assertTrue(proxy.equals(proxy));
        // With no target, equals on the proxy itself returns true, and hashCode matches the
        // invocation handler's hashCode.
        assertEquals(Proxy.getInvocationHandler(proxy).hashCode(), proxy.hashCode());
        // The listener still saw each of the three calls by name.
        assertEquals(List.of("greet", "equals", "hashCode"), seen);
    }
}
