package com.eltenix.analytics.internal.domain.events.people

import com.eltenix.analytics.external.people.DTDGender

import org.json.JSONArray
import org.json.JSONObject

/**
 * Writes one single-key object per entry, in map iteration order; an empty map gives "[]", which
 * toMapParams reads back as empty.
 */
fun Map<String, PeopleParameter>.toJson(): String {
    val json = JSONArray()
    for ((k, parameter) in this) {
        when (parameter) {
            is PeopleParameterString -> {
                val accumulate = JSONObject().accumulate(k, parameter.value)
                json.put(accumulate)
            }
            is PeopleParameterLong -> {
                val accumulate = JSONObject().accumulate(k, parameter.value)
                json.put(accumulate)
            }
            is PeopleParameterGender -> {
                // toMapParams rebuilds a gender only when this written text equals a DTDGender
                // name under the key "gender".
                val accumulate = JSONObject().accumulate(k, parameter.value)
                json.put(accumulate)
            }
            is PeopleParameterBoolean -> {
                val accumulate = JSONObject().accumulate(k, parameter.value)
                json.put(accumulate)
            }
            is PeopleParameterDouble -> {
                // org.json rejects NaN and infinite doubles here with a JSONException.
                val accumulate = JSONObject().accumulate(k, parameter.value)
                json.put(accumulate)
            }
            is PeopleParameterEmpty -> {
                // JSONObject.NULL keeps the key in the output; a plain null would leave it out.
                val accumulate = JSONObject().accumulate(k, JSONObject.NULL)
                json.put(accumulate)
            }
        }
    }
    return json.toString()
}

/**
 * Malformed JSON, or an array element that is not an object, throws. A repeated key keeps its last
 * value.
 */
internal fun toMapParams(json: String): Map<String, PeopleParameter> {
    if (json == "" || json == "[]") {
        return mutableMapOf()
    }
    val result = mutableMapOf<String, PeopleParameter>()
    val jsonArray: JSONArray = JSONArray(json)

    fun putStringParameter(jsonObject: JSONObject, key: String, result: MutableMap<String, PeopleParameter>) {
        val first = arrayOf(jsonObject[key]).first() as String
        // A "gender" string that matches no DTDGender name stores nothing, so the key is dropped.
        if (key == "gender") {
            when {
                first == DTDGender.Unknown.name ->
                    result[key] = PeopleParameterGender(DTDGender.Unknown)
                first == DTDGender.Male.name ->
                    result[key] = PeopleParameterGender(DTDGender.Male)
                first == DTDGender.Female.name ->
                    result[key] = PeopleParameterGender(DTDGender.Female)
            }
        } else {
            result[key] = PeopleParameterString(first)
        }
    }

    fun putBooleanParameter(jsonObject: JSONObject, key: String, result: MutableMap<String, PeopleParameter>) {
        val first = arrayOf(jsonObject[key]).first() as Boolean
        result[key] = PeopleParameterBoolean(first)
    }

    fun putEmptyParameter(key: String, result: MutableMap<String, PeopleParameter>) {
        result[key] = PeopleParameterEmpty(null)
    }

    fun putDoubleParameter(jsonObject: JSONObject, key: String, result: MutableMap<String, PeopleParameter>) {
        val first = arrayOf(jsonObject[key]).first() as Double
        result[key] = PeopleParameterDouble(first)
    }

    repeat(jsonArray.length()) { arrayIndex ->
        val jsonObject: JSONObject = jsonArray[arrayIndex] as JSONObject
        for (key in jsonObject.keys()) {
            when {
                // Null is checked first. Other JSON types, such as nested arrays or objects, match
                // no branch and are skipped.
                jsonObject.isNull(key) -> putEmptyParameter(key, result)
                arrayOf(jsonObject[key]).first() is Double -> putDoubleParameter(jsonObject, key, result)
                arrayOf(jsonObject[key]).first() is Long -> putLongParameter(key, arrayOf(jsonObject[key]).first(), result)
                arrayOf(jsonObject[key]).first() is Boolean -> putBooleanParameter(jsonObject, key, result)
                arrayOf(jsonObject[key]).first() is String -> putStringParameter(jsonObject, key, result)
                // Int values are widened to Long, the same way Long values are.
                arrayOf(jsonObject[key]).first() is Int -> putLongParameter(key, arrayOf(jsonObject[key]).first(), result)
            }
        }
    }
    return result
}

/**
 * Throws if value is not a Number; a fractional value is truncated by toLong.
 */
fun putLongParameter(key: String, value: Any, param: MutableMap<String, PeopleParameter>) {
    if (key == "age") {
        param[key] = PeopleParameterLong((arrayOf(value).first() as? Number ?: throw Exception("not a number")).toLong())
    } else {
        param[key] = PeopleParameterLong((arrayOf(value).first() as? Number ?: throw Exception("not a number")).toLong())
    }
}
