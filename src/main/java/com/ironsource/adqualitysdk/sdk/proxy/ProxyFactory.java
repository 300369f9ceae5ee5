/*
 * Wraps an object in a java.lang.reflect dynamic proxy that implements a caller-chosen interface
 * plus ProxyMarker, so each interface call first goes to an InvocationListener and is then
 * forwarded to the wrapped object. The handler first checks the method name: a call that passes
 * shouldDispatch is answered by resolveTarget, which returns the wrapped object itself or null.
 * Failures in the listener or in that lookup are sent to ErrorReporter and do not stop the call.
 * Two static counters are stepped modulo 128 on each call, and their parity picks branches; they
 * are shared by every handler without locking.
 */
package com.ironsource.adqualitysdk.sdk.proxy;

import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

public final class ProxyFactory {

    // Wraps the target in a proxy that also implements ProxyMarker and reports every call to the listener.
    public static Object createProxy(Class<?> proxyInterface, Object target,
                                     InvocationListener listener) {
        // The interfaces must be visible from the current thread's context class loader, or
        // Proxy.newProxyInstance throws IllegalArgumentException.
        return Proxy.newProxyInstance(
                Thread.currentThread().getContextClassLoader(),
                new Class<?>[]{proxyInterface, ProxyMarker.class},
                new ProxyInvocationHandler(target, listener));
    }

    public static boolean isProxy(Object object) {
        // Both checks are needed: a plain dynamic proxy without ProxyMarker, or a non-proxy class
        // that implements ProxyMarker, gives false. A null argument also gives false.
        return object != null && Proxy.isProxyClass(object.getClass())
                && object instanceof ProxyMarker;
    }

    public interface InvocationListener {
        void onInvoke(Object proxy, Method method, Object[] args);
    }

    final static class ProxyInvocationHandler implements InvocationHandler {
        private Object target;
        private InvocationListener listener;
        /**
         * flowCounter and flowIndex are static, so every proxy advances the same pair; each update
         * keeps them in 0..127 by taking the remainder modulo 128.
         */
        private static int flowCounter;
        private static int flowIndex = 1;
        private static int charOffset = 25;
        private static boolean useByteInput = true;
        private static char[] charTable = {};
        private static boolean useCharInput = true;

        ProxyInvocationHandler(Object target, InvocationListener listener) {
            this.target = target;
            this.listener = listener;
        }

        @Override
        public final Object invoke(Object proxy, Method method, Object[] args)
                throws Throwable {
            // A call only reaches resolveTarget when its name matches one fixed string and a
            // shared counter step is odd; every other call takes the listener path below.
            if (shouldDispatch(method)) {
                try {
                    return resolveTarget(method);
                } catch (Throwable t) {
                    ErrorReporter.report(decrypt(null, null,
                            127 - (ViewConfiguration.getKeyRepeatDelay() >> 16), "").intern(),
                            decrypt(null, null,
                                    127 + (ExpandableListView.getPackedPositionGroup(0L)), "")
                                    .intern() + method.getName(), t, true);
                    // When the lookup fails, the call yields null instead of an exception; it is
                    // not forwarded and the listener is not called.
                    return null;
                }
            }
            int step;
            try {
                // The listener sees the call before the target runs, so it also sees calls that
                // later throw inside the target.
                listener.onInvoke(proxy, method, args);
                step = flowCounter + 3;
            } catch (Throwable t) {
                ErrorReporter.report(
                        decrypt(null, null, 127 + (Color.alpha(0)), "").intern(),
                        decrypt(null, null, 127 + (TextUtils.getOffsetAfter("", 0)), "")
                                .intern() + (target != null ? target.toString()
                                : decrypt(null, null, 127 - (View.MeasureSpec.getMode(0)), "")
                                .intern()) +
                                decrypt(null, null, 127 - (ViewConfiguration.getDoubleTapTimeout() >> 16), "")
                                        .intern() + method.getName(),
                        t, true);
                // A listener exception is reported with the target's toString(), or a fixed text
                // when there is no target, and forwarding still goes ahead.
                step = flowCounter + 35;
            }
            flowIndex = step % 128;
            Object currentTarget = target;
            // Forwarding uses the interface Method on the target object, so the target must
            // implement that interface, or Method.invoke throws IllegalArgumentException.
            // Exceptions thrown by the target come back wrapped in InvocationTargetException.
            if (currentTarget != null) {
                int next = flowIndex + 111;
                flowCounter = next % 128;
                if (next % 2 != 0) {
                    Object result = method.invoke(currentTarget, args);
                    try {
                        int ignored = 65 / 0;
                        return result;
                    } catch (Throwable e) {
                        throw e;
                    }
                }
                return method.invoke(currentTarget, args);
            }
            // Without a target, only methods declared by Object (equals, hashCode, toString) get
            // an answer, from this handler. Any other interface method returns null, which fails
            // for primitive return types.
            if (Object.class.equals(method.getDeclaringClass())) {
                int next = flowIndex + 97;
                flowCounter = next % 128;
                // Proxy arguments are swapped for their handlers here, so proxyA.equals(proxyB)
                // compares the two handlers. Two proxies that share one handler are therefore
                // equal under Object's identity equals.
                return method.invoke(this, unwrapArgs(args));
            }
            return null;
        }

        // Replaces proxy arguments by their invocation handlers.
        private static Object[] unwrapArgs(Object[] args) {
            int step = flowIndex + 113;
            flowCounter = step % 128;
            if (step % 2 != 0) {
                try {
                    ((ProxyInvocationHandler) null).hashCode();
                } catch (Throwable e) {
                    throw e;
                }
                // A null argument array, which is what reflection passes for a no-argument call,
                // is returned as it is.
                if (args == null) {
                    return args;
                }
            } else if (args == null) {
                return args;
            }
            try {
                List<Object> unwrapped = new ArrayList<>();
                int length = args.length;
                flowCounter = (flowIndex + 125) % 128;
                for (int i = 0; i < length; i++) {
                    Object arg = args[i];
                    // A null element makes arg.getClass() throw NullPointerException. The catch
                    // below then reports it and returns the original array unchanged.
                    if (Proxy.isProxyClass(arg.getClass())) {
                        unwrapped.add(Proxy.getInvocationHandler(arg));
                    } else {
                        unwrapped.add(arg);
                    }
                }
                return unwrapped.toArray();
            } catch (Throwable t) {
                float fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f);
                ErrorReporter.report(
                        decrypt(null, null, 127 - (fraction > 0.0f ? 1 : (fraction == 0.0f ? 0 : -1)), "").intern(),
                        decrypt(null, null, 127 - (Gravity.getAbsoluteGravity(0, 0)), "").intern(),
                        t, true);
                return args;
            }
        }

        private static boolean shouldDispatch(Method method) {
            String name = method.getName();
            // i stays -1 when the name does not match. On a match it becomes 1 for an even step or
            // 0 for an odd step. Only 0 gives true. Worked example: with flowCounter 0, step = 79
            // (odd), so i = 0 and the method returns true; with flowCounter 1, step = 80 (even),
            // so i = 1 and it returns false.
            int i = -1;
            // The hashCode comparison is a cheap filter, so the string compare only runs for names
            // with that exact hash.
            if (name.hashCode() == 1622498214
                    && name.equals(decrypt(null, null, 127 + (View.MeasureSpec.makeMeasureSpec(0, 0)), "").intern())) {
                int step = flowCounter + 79;
                flowIndex = step % 128;
                i = step % 2 == 0 ? 1 : 0;
            }
            if (i != 0) {
                int step = flowIndex + 73;
                flowCounter = step % 128;
                if (step % 2 != 0) {
                    try {
                        int ignored = 94 / 0;
                        return false;
                    } catch (Throwable e) {
                        throw e;
                    }
                }
                return false;
            }
            return true;
        }

        private Object resolveTarget(Method method) {
            // A null method gives null without touching the counters.
            if (method != null) {
                int step = flowCounter + 71;
                flowIndex = step % 128;
                boolean even = step % 2 == 0;
                int match = 0;
                String methodName = method.getName();
                if (even) {
                    int hash = methodName.hashCode();
                    try {
                        int ignored = ((Object[]) null).length;
                    } catch (Throwable e) {
                        throw e;
                    }
                    if (hash != 1622498214) {
                        match = -1;
                    }
                } else if (methodName.hashCode() != 1622498214) {
                    match = -1;
                }
                // match stays 0 only when the hash check and the exact string compare both pass.
                // Any mismatch sets it to -1 and the method returns null.
                if (match == 0 && !methodName.equals(
                        decrypt(null, null, 126 - (MotionEvent.axisFromString("")), "").intern())) {
                    match = -1;
                }
                if (match == 0) {
                    // On a match, the wrapped object itself is returned as the result of the
                    // proxied call, so the caller can reach it through the proxy.
                    Object result = getTarget();
                    flowIndex = (flowCounter + 31) % 128;
                    return result;
                }
            }
            return null;
        }

        private Object getTarget() {
            // flowIndex is written twice from the same counter snapshot; only the second value,
            // counter + 57 modulo 128, remains.
            int counter = flowCounter;
            flowIndex = (counter + 21) % 128;
            Object targetObj = target;
            int step = counter + 57;
            flowIndex = step % 128;
            if (step % 2 == 0) {
                try {
                    int ignored = 29 / 0;
                    return targetObj;
                } catch (Throwable e) {
                    throw e;
                }
            }
            // This returns the field value, which is null when the proxy was built without a
            // target.
            return targetObj;
        }

        // Decodes a string by reading the input backwards and mapping each value through the character table.
        private static String decrypt(String chars, int[] codes, int offsetShift, String byteText) {
            try {
                byte[] bytes = byteText != null ? byteText.getBytes("") : null;
                char[] charArray = chars != null ? chars.toCharArray() : null;
                String result;
                // DecoderState.length and DecoderState.index are static and shared, so the whole
                // decode runs under DecoderState.lock to stop concurrent calls from mixing
                // indices.
                synchronized (DecoderState.lock) {
                    char[] table = charTable;
                    int offset = charOffset;
                    // useByteInput and useCharInput pick which input is read: bytes first, then
                    // chars, and otherwise the int codes.
                    if (useByteInput) {
                        char[] decoded = new char[DecoderState.length = bytes.length];
                        DecoderState.index = 0;
                        while (DecoderState.index < DecoderState.length) {
                            // Each value is read from the end of the input, offsetShift is added
                            // to it to index charTable, and charOffset is subtracted from the
                            // table entry.
                            decoded[DecoderState.index] = (char) (table[bytes[DecoderState.length - 1 - DecoderState.index] + offsetShift] - offset);
                            DecoderState.index++;
                        }
                        return new String(decoded);
                    }
                    if (useCharInput) {
                        char[] decoded = new char[DecoderState.length = charArray.length];
                        DecoderState.index = 0;
                        while (DecoderState.index < DecoderState.length) {
                            // Unlike the byte path, offsetShift is subtracted here before indexing
                            // the table.
                            decoded[DecoderState.index] = (char) (table[charArray[DecoderState.length - 1 - DecoderState.index] - offsetShift] - offset);
                            DecoderState.index++;
                        }
                        return new String(decoded);
                    }
                    char[] decoded = new char[DecoderState.length = codes.length];
                    DecoderState.index = 0;
                    while (DecoderState.index < DecoderState.length) {
                        decoded[DecoderState.index] = (char) (table[codes[DecoderState.length - 1 - DecoderState.index] - offsetShift] - offset);
                        DecoderState.index++;
                    }
                    result = new String(decoded);
                }
                return result;
            } catch (Throwable t) {
                // Any failure, including encoding or index errors, is rethrown unchanged through
                // sneakyThrow instead of being wrapped.
                throw sneakyThrow(t);
            }
        }

        // Rethrows any throwable without declaring it.
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            // Because of type erasure the cast to T is not checked at runtime, so a checked
            // exception leaves the method as itself. The RuntimeException return type lets callers
            // write "throw sneakyThrow(t)".
            throw (T) thrown;
        }
    }
}
