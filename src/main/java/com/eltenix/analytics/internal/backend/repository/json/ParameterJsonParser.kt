/*
 * Maps each array item to an ExperimentParameter. A missing key or values throws JSONException,
 * which the caller's read turns into ExperimentsUnknown.
 */
package com.eltenix.analytics.internal.backend.repository.json

import com.eltenix.analytics.internal.backend.repository.ExperimentParameter
import org.json.JSONArray

/**
 * Reads the array that Experiment writes: [{"key": ..., "values": {group: value}}].
 */
class ParameterJsonParser {
    fun parse(array: JSONArray): List<ExperimentParameter> = (0 until array.length()).map { i ->
        val item = array.getJSONObject(i)
        val values = item.getJSONObject("values")
        // Group values keep the types that org.json gives them, so a JSON null arrives as
        // JSONObject.NULL.
        ExperimentParameter(item.getString("key"), values.keys().asSequence().associateWith { values.get(it) })
    }
}
