package com.eltenix.analytics.internal.utils

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Indents JSON text for the debug log; text that is not a JSON object or array stays as it is.
 */
internal object JsonPretty {
    fun toPrettyJson(json: String): String = try {
        // Leading whitespace is ignored when telling an array from an object. Output is indented
        // by 4 spaces.
        if (json.trimStart().startsWith("[")) JSONArray(json).toString(4) else JSONObject(json).toString(4)
    } catch (e: JSONException) {
        // Text that does not parse is logged unchanged.
        json
    }
}
