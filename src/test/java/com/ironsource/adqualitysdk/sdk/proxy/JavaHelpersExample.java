package com.ironsource.adqualitysdk.sdk.proxy;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/**
 * Example of the two Java helpers: JsonHelper copies, merges and reads JSON into lists and maps;
 * ProxyFactory wraps an object so that a listener sees each call before the object answers it.
 * Run: mvn test -Dtest=JavaHelpersExample -Dsurefire.failIfNoSpecifiedTests=false
 */
public class JavaHelpersExample {

    /** The interface that the example wraps. */
    public interface Counter {
        int add(int amount);
    }

    @Test
    public void run() throws Exception {
        JSONObject settings = new JSONObject().put("level", 3).put("name", "demo");
        // merge below changes only the copy, so settings keeps level 3 and gets no tags.
        JSONObject copy = JsonHelper.copyObject(settings);
        JsonHelper.merge(copy, new JSONObject().put("level", 4).put("tags", new JSONArray("[\"a\",\"b\"]")));
        System.out.println("copy " + settings + " and merge -> " + copy + " (original stays " + settings + ")");
        System.out.println("tags as list -> " + JsonHelper.optStringList(copy, "tags", null));
        System.out.println("object as map -> " + JsonHelper.toStringMap(copy));

        // This is a one-element array because a lambda can only capture effectively final locals.
        int[] total = {0};
        Counter counter = amount -> total[0] += amount;
        // The listener prints each call before the counter runs it.
        Counter proxy = (Counter) ProxyFactory.createProxy(Counter.class, counter,
                (p, method, args) -> System.out.println("listener sees " + method.getName() + Arrays.toString(args)));
        proxy.add(2);
        // The counter returns the running total: 2 after add(2), so add(5) gives 7.
        System.out.println("target answers add(5) -> " + proxy.add(5));
        System.out.println("isProxy(proxy) -> " + ProxyFactory.isProxy(proxy)
                + ", isProxy(counter) -> " + ProxyFactory.isProxy(counter));
    }
}
