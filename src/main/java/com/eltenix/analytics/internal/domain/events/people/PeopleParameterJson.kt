/*
 * Serializes a map of people parameters to JSON array text and parses such text back. toJson
 * writes each entry as its own single-key object. toMapParams walks every object in the array and
 * picks a parameter subtype from the runtime type org.json gives each value. It fills one map
 * through local helpers plus the top-level putLongParameter. Whole numbers come back as
 * PeopleParameterLong, and the gender key comes back as PeopleParameterGender.
 */
package com.eltenix.analytics.internal.domain.events.people

import com.eltenix.analytics.external.people.DTDGender

import org.json.JSONArray
import org.json.JSONObject

fun Map<String, PeopleParameter>.toJson(): String {
    // Example: {age=Long(30), name=String("A")} becomes [{"age":30},{"name":"A"}], following the
    // map's iteration order.
    val json = JSONArray()
    for ((k, parameter) in this) {
        when (parameter) {
            is PeopleParameterString -> {
                json.put(JSONObject().accumulate(k, parameter.value))
            }
            is PeopleParameterLong -> {
                json.put(JSONObject().accumulate(k, parameter.value))
            }
            is PeopleParameterGender -> {
                json.put(JSONObject().accumulate(k, parameter.value))
            }
            is PeopleParameterBoolean -> {
                json.put(JSONObject().accumulate(k, parameter.value))
            }
            is PeopleParameterDouble -> {
                json.put(JSONObject().accumulate(k, parameter.value))
            }
            is PeopleParameterEmpty -> {
                // Empty parameters use JSONObject.NULL so the key survives and isNull detects it
                // on reading.
                json.put(JSONObject().accumulate(k, JSONObject.NULL))
            }
        }
    }
    return json.toString()
}

internal fun toMapParams(json: String): Map<String, PeopleParameter> {
    // An empty string and an empty array both give an empty map without parsing; other malformed
    // text throws from the JSONArray constructor.
    if (json == "" || json == "[]") {
        return mutableMapOf()
    }
    val result = mutableMapOf<String, PeopleParameter>()
    val jsonArray: JSONArray = JSONArray(json)

    fun putStringParameter(jsonObject: JSONObject, key: String, result: MutableMap<String, PeopleParameter>) {
        val value = jsonObject[key] as String
        // A gender string that matches none of the three constant names adds no entry for that
        // key.
        if (key == "gender") {
            when {
                value == DTDGender.Unknown.name ->
                    result[key] = PeopleParameterGender(DTDGender.Unknown)
                value == DTDGender.Male.name ->
                    result[key] = PeopleParameterGender(DTDGender.Male)
                value == DTDGender.Female.name ->
                    result[key] = PeopleParameterGender(DTDGender.Female)
            }
        } else {
            result[key] = PeopleParameterString(value)
        }
    }

    fun putBooleanParameter(jsonObject: JSONObject, key: String, result: MutableMap<String, PeopleParameter>) {
        val value = jsonObject[key] as Boolean
        result[key] = PeopleParameterBoolean(value)
    }

    fun putEmptyParameter(key: String, result: MutableMap<String, PeopleParameter>) {
        result[key] = PeopleParameterEmpty(null)
    }

    fun putDoubleParameter(jsonObject: JSONObject, key: String, result: MutableMap<String, PeopleParameter>) {
        val value = jsonObject[key] as Double
        result[key] = PeopleParameterDouble(value)
    }

    repeat(jsonArray.length()) { arrayIndex ->
        val jsonObject: JSONObject = jsonArray[arrayIndex] as JSONObject
        for (key in jsonObject.keys()) {
            when {
                // The null test comes first so JSONObject.NULL never reaches the typed casts.
                // Values of other types, such as nested objects, are skipped, and a key seen in a
                // later object overwrites the earlier entry.
                jsonObject.isNull(key) -> putEmptyParameter(key, result)
                jsonObject[key] is Double -> putDoubleParameter(jsonObject, key, result)
                jsonObject[key] is Long -> putLongParameter(key, jsonObject[key], result)
                jsonObject[key] is Boolean -> putBooleanParameter(jsonObject, key, result)
                jsonObject[key] is String -> putStringParameter(jsonObject, key, result)
                jsonObject[key] is Int -> putLongParameter(key, jsonObject[key], result)
            }
        }
    }
    return result
}

fun putLongParameter(key: String, value: Any, result: MutableMap<String, PeopleParameter>) {
    if (key == "age") {
        result[key] = PeopleParameterLong((value as? Number ?: throw Exception("not a number")).toLong())
    } else {
        result[key] = PeopleParameterLong((value as? Number ?: throw Exception("not a number")).toLong())
    }
}
