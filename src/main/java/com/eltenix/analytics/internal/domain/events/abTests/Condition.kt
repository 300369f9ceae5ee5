/*
 * Matches one A/B condition against an event object and writes the condition back to JSON. matches
 * first requires the same code, then walks searchPath through nested JSON objects, then compares
 * the value it reaches with the comparison's value. The class keeps no state between calls.
 */
package com.eltenix.analytics.internal.domain.events.abTests

import com.eltenix.analytics.internal.domain.EventObject
import com.eltenix.analytics.internal.helpfultools.VersionUtils
import org.json.JSONArray
import org.json.JSONObject

/**
 * One condition of an experiment: the source with [code] matches when the value at [searchPath]
 * inside its JSON compares to [comparison]'s value by its key. A missing value never matches.
 */
internal class Condition(
    val code: String,
    val searchPath: List<String>,
    val type: ConditionType,
    val comparison: Comparison
) {
    /**
     * The shape that Experiment.parseConditions reads back.
     */
    fun toJson(): JSONObject = JSONObject().apply {
        put("code", code)
        put("searchPath", JSONArray(searchPath))
        put("conditionsType", type.conditionName)
        put("comparison", JSONObject().put("key", comparison.key).put("value", comparison.value))
    }

    fun matches(eventObject: EventObject): Boolean {
        if (eventObject.code != code) return false
        // Each path name must lead into a JSONObject; a missing key or a step into a non-object
        // returns false. For example, path ["a","b"] on {"a":{"b":3}} reaches 3.
        var found: Any = eventObject.json
        for (name in searchPath) {
            found = (found as? JSONObject)?.opt(name) ?: return false
        }
        // A key that is present but holds JSON null counts as missing.
        if (found == JSONObject.NULL) return false
        if (comparison.key == "contains") return found.toString().contains(comparison.value)
        // A null from compare means the values could not be ordered, and that never matches.
        val order = compare(found) ?: return false
        return when (comparison.key) {
            "eq" -> order == 0
            "neq" -> order != 0
            "gt" -> order > 0
            "gte" -> order >= 0
            "lt" -> order < 0
            "lte" -> order <= 0
            else -> false
        }
    }

    private fun compare(found: Any): Int? {
        val number = comparison.value.toDoubleOrNull()
        return when {
            // A last path name ending in "version", in any case (such as appVersion), is compared
            // as a version before any number test.
            searchPath.last().endsWith("version", true) ->
                VersionUtils.compareVersions(found.toString(), comparison.value)
            // Found 5 with value "10" compares as numbers, so 5 < 10; found the text "5" falls to
            // the text compare, where "5" > "10".
            found is Number && number != null -> found.toDouble().compareTo(number)
            else -> found.toString().compareTo(comparison.value)
        }
    }
}
