/*
 * Tests JsonHelper on org.json values. copyObject makes a separate copy without
 * JsonKeys.RESERVED_KEY. copyStripping with false keeps that key. merge overwrites existing keys,
 * and mergeAll with true leaves the reserved key out. The list and map helpers return null for
 * null input. truncateFields drops empty strings outside the exclude list.
 */
package com.ironsource.adqualitysdk.sdk.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class JsonHelperTest {

    @Test
    public void copyDropsReservedKeyAndMergeOverwrites() throws Exception {
        JSONObject source = new JSONObject().put("a", 1).put(JsonKeys.RESERVED_KEY, "x");
        JSONObject copy = JsonHelper.copyObject(source);
        copy.put("a", 2);
        // The copy shows only a, which proves the reserved key was not copied.
        assertEquals("{\"a\":2}", copy.toString());
        assertTrue(source.has(JsonKeys.RESERVED_KEY));
        assertTrue(JsonHelper.copyStripping(source, false).has(JsonKeys.RESERVED_KEY));
        // A null source yields an empty object, not null.
        assertEquals(0, JsonHelper.copyObject(null).length());

        JsonHelper.merge(copy, new JSONObject().put("a", 3).put("b", true));
        assertEquals("{\"a\":3,\"b\":true}", copy.toString());
        // With true, mergeAll does not bring the reserved key into the target.
        JsonHelper.mergeAll(copy, new JSONObject().put(JsonKeys.RESERVED_KEY, 1), true);
        assertFalse(copy.has(JsonKeys.RESERVED_KEY));
    }

    @Test
    public void listsAndMapsComeFromJson() throws Exception {
        JSONObject json = new JSONObject("{\"tags\":[\"a\",\"b\"],\"n\":1,\"s\":\"v\"}");
        assertEquals(Arrays.asList("a", "b"), JsonHelper.optStringList(json, "tags", null));
        // For a missing key the given default list comes back as is.
        assertEquals(Collections.singletonList("d"),
                JsonHelper.optStringList(json, "none", Collections.singletonList("d")));
        // For 1 the lambda returns null and for 2 it returns 2. The result is [2], so null results
        // are left out.
        assertEquals(Collections.singletonList(2), JsonHelper.mapArray(new JSONArray("[1,2]"),
                (array, i) -> array.optInt(i) > 1 ? array.optInt(i) : null));
        assertNull(JsonHelper.toStringList(null));

        Map<String, String> map = JsonHelper.toStringMap(json);
        assertEquals("1", map.get("n"));
        assertEquals("v", map.get("s"));
        // Values become strings: the number 1 turns into "1" and the array into its JSON text.
        assertEquals("[\"a\",\"b\"]", map.get("tags"));
        assertNull(JsonHelper.toStringMap(null));
    }

    @Test
    public void truncationWithinLimitDropsEmptyStringsOutsideExcludeList() throws Exception {
        JSONObject json = new JSONObject(
                "{\"s\":\"abc\",\"empty\":\"\",\"keep\":\"\",\"o\":{\"e\":\"\",\"k\":\"v\"},\"a\":[\"x\",\"\"]}");
        // With limit 3, "abc" (three characters) stays whole. Empty strings go from this object
        // and from the nested object, but "keep" is excluded and stays. The empty string inside
        // the array also stays.
        JsonHelper.truncateFields(json, 3, Collections.singletonList("keep"));
        assertEquals("abc", json.getString("s"));
        assertFalse(json.has("empty"));
        assertEquals("", json.getString("keep"));
        assertEquals("{\"k\":\"v\"}", json.getJSONObject("o").toString());
        assertEquals("[\"x\",\"\"]", json.getJSONArray("a").toString());
    }
}
