/*
 * Copies, merges, converts and trims org.json objects and arrays, and builds a small metrics
 * object. Copies round-trip through text, while merges and truncation change the caller's objects
 * in place. Truncation walks nested objects and arrays recursively through truncateAny, which
 * either returns a possibly shortened string or recurses into a container and returns null. Key
 * names and log messages are produced at run time by decodeText, and every call to it holds the
 * shared DecodeState lock.
 */
package com.ironsource.adqualitysdk.sdk.proxy;

import android.graphics.Color;
import android.os.SystemClock;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JsonHelper {
    /**
     * Subtracted from every decoded char after charShift is added, so each char moves by charShift
     * minus this value. Being static and non-final, a change here alters every later decode.
     */
    private static int decodeOffset = 72;

    public static JSONObject copyObject(JSONObject source) {
        // Always drops the reserved key; call copyStripping with false to keep it.
        return copyStripping(source, true);
    }

    /**
     * Round-tripping through toString gives a deep copy, so edits to the result never reach
     * source. A null source, or text that fails to re-parse, yields a fresh empty object rather
     * than null.
     */
    public static JSONObject copyStripping(JSONObject source, boolean removeKey) {
        try {
            if (source != null) {
                JSONObject copy = new JSONObject(source.toString());
                if (removeKey) {
                    copy.remove(JsonKeys.RESERVED_KEY);
                }
                return copy;
            }
        } catch (JSONException e) {}
        return new JSONObject();
    }

    public static void merge(JSONObject target, JSONObject extra) {
        // Unlike copyObject, this keeps the reserved key.
        mergeAll(target, extra, false);
    }

    /**
     * Shallow merge: each key of extra overwrites the same key in target, and nested objects or
     * arrays are shared by reference rather than copied. A key that put rejects is skipped
     * silently and the loop carries on. The reserved key is removed after merging, so it is
     * dropped even when only target had it.
     */
    public static void mergeAll(JSONObject target, JSONObject extra, boolean removeKey) {
        if (target == null || extra == null) {
            return;
        }
        Iterator<String> keys = extra.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            try {
                target.put(key, extra.opt(key));
            } catch (JSONException e) {}
        }
        if (removeKey) {
            target.remove(JsonKeys.RESERVED_KEY);
        }
    }

    public static List<String> toStringList(JSONArray array) {
        if (array == null) {
            return null;
        }
        return toList(array);
    }

    public static <T> List<T> toList(JSONArray array) {
        return mapArray(array, new ArrayValueMapper<T>() {
            @Override
            public T mapItem(JSONArray array, int index) {
                // The cast is unchecked, so elements keep whatever types the array stores.
                return (T) array.opt(index);
            }
        });
    }

    /**
     * Returns null for a null array but an empty list for an empty one. Any index whose mapper
     * result is null is left out, so the list can be shorter than the array; mapping three items
     * where the middle one maps to null gives two.
     */
    public static <T> List<T> mapArray(JSONArray array, ArrayValueMapper<T> mapper) {
        List<T> list = null;
        if (array != null) {
            list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                T value = mapper.mapItem(array, i);
                if (value != null) {
                    list.add(value);
                }
            }
        }
        return list;
    }

    public static List<String> optStringList(JSONObject object, String key, List<String> def) {
        // object must not be null. A missing key, or a value that is not an array, returns def
        // unchanged.
        JSONArray array = object.optJSONArray(key);
        return array != null ? toStringList(array) : def;
    }

    private static void truncateStrings(JSONObject json, final int maxLength) {
        truncateFields(json, maxLength, null);
    }

    /**
     * Trims the string values of top-level fields in place, skipping names in excludeList. Nested
     * containers go through truncateStrings, which passes no exclusions, so excluded names only
     * apply at this level. The first JSONException ends the walk and is logged, leaving later
     * fields as they were.
     */
    public static void truncateFields(JSONObject json, final int maxLength,
                                      final List<String> excludeList) {
        try {
            JSONArray names = json.names();
            if (names != null) {
                for (int i = 0; i < names.length(); i++) {
                    String name = names.optString(i);
                    if (excludeList == null || !excludeList.contains(name)) {
                        truncateValue(json, name, maxLength);
                    }
                }
            }
        } catch (JSONException e) {
            long cpuTime = android.os.Process.getElapsedCpuTime();
            ErrorLogger.log(
                decodeText(false,
                    "",
                    164 - TextUtils.indexOf("", '0', 0, 0),
                    ((android.os.Process.getThreadPriority(0) + 20) >> 6) + 9,
                    (cpuTime < 0L ? -1 : cpuTime == 0L ? 0 : 1) + 6)
                    .intern(),
                decodeText(true,
                    "",
                    (ViewConfiguration.getScrollBarFadeDuration() >> 16) + 171,
                    21 - Color.green(0),
                    6 - View.MeasureSpec.getSize(0))
                    .intern(),
                e);
        }
    }

    private static void truncateValue(JSONObject json, String name, int maxLength) throws JSONException {
        // A null result means the value was a container already trimmed in place, or a non-string
        // scalar, so nothing is written back.
        String truncated = truncateAny(json.opt(name), maxLength);
        if (null != truncated) {
            // an empty string is stored as null, which removes the key
            json.put(name, "".equals(truncated) ? null : truncated);
        }
    }

    private static void truncateArray(JSONArray array, int maxLength) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            truncateItem(array, i, maxLength);
        }
    }

    private static void truncateItem(JSONArray array, int index, int maxLength) throws JSONException {
        // Unlike truncateValue, an empty string is written back as is rather than as null.
        String truncated = truncateAny(array.opt(index), maxLength);
        if (null != truncated) {
            array.put(index, truncated);
        }
    }

    /**
     * Returns the possibly shortened string for String values, and null for everything else after
     * recursing into containers. With maxLength 5, "abcdefgh" becomes "abcde" followed by the
     * decoded suffix, while "abc" comes back unchanged.
     */
    private static String truncateAny(Object candidate, int maxLength) throws JSONException {
        if (candidate instanceof JSONObject) {
            truncateStrings((JSONObject)candidate, maxLength);
        } else if (candidate instanceof JSONArray) {
            truncateArray((JSONArray)candidate, maxLength);
        } else if (candidate instanceof String) {
            String st = (String)candidate;
            if (st.length() > maxLength) {
                st = new StringBuilder()
                    .append(st.substring(0, maxLength))
                    .append(decodeText(true,
                        "",
                        TextUtils.getOffsetBefore("", 0) + 156,
                        ExpandableListView.getPackedPositionChild(0L) + 15,
                        View.MeasureSpec.getSize(0) + 3)
                        .intern()).toString();
            }
            return st;
        }
        return null;
    }

    public static Map<String, String> toStringMap(JSONObject object) {
        return mapValues(object, new ObjectValueMapper() {
            @Override
            public Object mapValue(JSONObject object, String key) {
                // Values are read through optString, which turns numbers and booleans into their
                // text form.
                return object.optString(key, null);
            }
        });
    }

    /**
     * A null object gives null; otherwise there is one entry per key, including null values the
     * mapper returns, since HashMap accepts them.
     */
    public static <T> Map<String, T> mapValues(JSONObject object, ObjectValueMapper<T> mapper) {
        if (object != null) {
            Map<String, T> map = new HashMap<>();
            Iterator<String> iterator = object.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                T value = mapper.mapValue(object, key);
                map.put(key, value);
            }
            return map;
        }
        return null;
    }

    /**
     * Reports four request metrics under keys built by decodeText. A size below zero switches to
     * the other branch, where four entries are all set to -1 and the given values are ignored; for
     * example, size -1 with latency 120 stores no 120 at all. A size of 0 still takes the first
     * branch.
     */
    public static JSONObject buildMetrics(int latency, int responseCode, long size, long ip) {
        JSONObject json = new JSONObject();

        try {
            if (size > -1) {
                json.put(decodeText(true, "", 192 - TextUtils.getOffsetBefore("", 0),
                    -TextUtils.lastIndexOf("", '0', 0, 0),
                    -TextUtils.lastIndexOf("", '0', 0)).intern(), latency);
                json.put(decodeText(true, "", 193 - (ViewConfiguration.getMaximumFlingVelocity() >> 16),
                    AndroidCharacter.getMirror('0') - 47,
                    KeyEvent.getDeadChar(0, 0) + 1).intern(), responseCode);
                json.put(decodeText(true, "", 188 - View.combineMeasuredStates(0, 0),
                    1 - (ViewConfiguration.getTapTimeout() >> 16),
                    1 - View.resolveSize(0, 0)).intern(), size);
                json.put(
                    decodeText(false,
                        "",
                        (ViewConfiguration.getWindowTouchSlop() >> 8) + 189,
                        -ExpandableListView.getPackedPositionChild(0L),
                        SystemClock.elapsedRealtime() < 0L ? -1 : SystemClock.elapsedRealtime() == 0L ? 0 : 1)
                        .intern(), ip);
            } else {
                json.put(decodeText(true, "", 193 - (ViewConfiguration.getScrollFriction() > 0 ? 1 : (ViewConfiguration.getScrollFriction() == 0 ? 0 : -1)),
                    ViewConfiguration.getScrollFriction() > 0 ? 1 : (ViewConfiguration.getScrollFriction() == 0 ? 0 : -1),
                    1 - (ViewConfiguration.getMaximumFlingVelocity() >> 16)).intern(), -1);

                json.put(decodeText(true, "", 192 - TextUtils.indexOf("", '0', 0, 0),
                    1 - (ViewConfiguration.getJumpTapTimeout() >> 16),
                    -ExpandableListView.getPackedPositionChild(0L)).intern(), -1);

                json.put(decodeText(true, "", (byte) KeyEvent.getModifierMetaStateMask() + 189,
                    SystemClock.currentThreadTimeMillis() < -1L ? -1 : SystemClock.currentThreadTimeMillis() == -1L ? 0 : 1,
                    1 - (ViewConfiguration.getTapTimeout() >> 16)).intern(), -1);

                json.put(
                    decodeText(false,
                        "",
                        (android.os.Process.myPid() >> 22) + 189,
                        SystemClock.elapsedRealtime() < 0L ? -1 : SystemClock.elapsedRealtime() == 0L ? 0 : 1,
                        Color.alpha(0) + 1)
                        .intern(), -1);
            }
        } catch (JSONException e) {
            // A failed put is logged, and the partly filled object is still returned.
            ErrorLogger.log(
                decodeText(false, "", 165 - (android.os.Process.myPid() >> 22),
                    9 - (ExpandableListView.getPackedPositionForGroup(0) < 0L ? -1 : ExpandableListView.getPackedPositionForGroup(0) == 0L ? 0 : 1),
                    Color.green(0) + 7)
                    .intern(),
                decodeText(false,
                    "",
                    View.MeasureSpec.getMode(0) + 170,
                    KeyEvent.getDeadChar(0, 0) + 29,
                    10 - (TypedValue.complexToFloat(0) > 0 ? 1 : (TypedValue.complexToFloat(0) == 0 ? 0 : -1)))
                    .intern(),
                e
            );
        }
        return json;
    }

    // Decodes an obfuscated string literal: shifts each char, rotates the result and optionally reverses it.
    private static String decodeText(boolean reverse, String text, int charShift, int length, int rotation) {
        // Builds length chars from the first length chars of text: each one gets charShift added
        // and decodeOffset subtracted, so char code 100 with charShift 80 gives 108. text must
        // hold at least length chars.
        char[] source = text != null ? text.toCharArray() : null;
        // The loop counter and temporaries live in static DecodeState fields, so concurrent calls
        // must hold this lock or they would overwrite each other's index and current char.
        synchronized (DecodeState.lock) {
            char[] decoded = new char[length];
            DecodeState.index = 0;
            while (DecodeState.index < length) {
                DecodeState.current = source[DecodeState.index];
                decoded[DecodeState.index] = (char) (charShift + DecodeState.current);
                decoded[DecodeState.index] = (char) (decoded[DecodeState.index] - decodeOffset);
                DecodeState.index = DecodeState.index + 1;
            }
            // Left-rotates by rotation places: with length 4 and rotation 1, [a, b, c, d] becomes
            // [b, c, d, a]. A rotation larger than length makes arraycopy throw.
            if (rotation > 0) {
                DecodeState.shift = rotation;
                char[] copy = new char[length];
                System.arraycopy(decoded, 0, copy, 0, length);
                System.arraycopy(copy, 0, decoded, length - DecodeState.shift, DecodeState.shift);
                System.arraycopy(copy, DecodeState.shift, decoded, 0, length - DecodeState.shift);
            }
            // Reversal runs after rotation, so [b, c, d, a] ends as [a, d, c, b].
            if (reverse) {
                char[] reversed = new char[length];
                DecodeState.index = 0;
                while (DecodeState.index < length) {
                    reversed[DecodeState.index] = decoded[(length - DecodeState.index) - 1];
                    DecodeState.index = DecodeState.index + 1;
                }
                decoded = reversed;
            }
            return new String(decoded);
        }
    }

    /**
     * mapArray calls this once per index, in order, and drops the item when it returns null.
     */
    public interface ArrayValueMapper<T> {
        T mapItem(JSONArray array, int i);
    }

    /**
     * mapValues calls this once per key and stores a null result as a null entry.
     */
    public interface ObjectValueMapper<T> {
        T mapValue(JSONObject object, String key);
    }
}
