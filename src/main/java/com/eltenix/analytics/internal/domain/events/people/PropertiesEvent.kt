/*
 * Serialises a snapshot of the player's typed properties, together with level, session and any
 * in-progress keys, as a JSON object under code "pl". It also gives a readable dump and value
 * equality that ignores the construction timestamp. The json getter unwraps each PeopleParameter
 * into a plain JSON value, while toString prints each one through getValue.
 */
package com.eltenix.analytics.internal.domain.events.people

import com.eltenix.analytics.internal.domain.events.Event
import org.json.JSONArray
import org.json.JSONObject

/**
 * An event with the player's properties
 * [level] player level
 * [sessionId] session id
 * @property properties user properties (propertyName, value)
 */
class PropertiesEvent(
    val level: Int,
    val sessionId: Long,
    val properties: Map<String, PeopleParameter>?,
    val inProgress: List<String>?
) : Event {
    override val code: String
        get() = "pl"

    override val json: String
        get() {
            val jsonObject = JSONObject()
            jsonObject.accumulate("code", code)
            jsonObject.accumulate("timestamp", timestamp)
            jsonObject.accumulate("level", level)
            jsonObject.accumulate("sessionId", sessionId)
            // A null map gives "parameters": null, while an empty map gives an empty object;
            // CustomEvent instead drops the key. The elvis branch runs only for a null map,
            // because accumulate returns the object it was called on.
            properties?.let {
                val propertiesObject = JSONObject()
                // Each PeopleParameter subtype is unwrapped to its raw value; a gender is
                // unwrapped one level further to its DTDGender value.
                properties.forEach { (key, value) ->
                    when (value) {
                        is PeopleParameterLong -> propertiesObject.accumulate(key, value.value)
                        is PeopleParameterDouble -> propertiesObject.accumulate(key, value.value)
                        is PeopleParameterGender -> propertiesObject.accumulate(key, value.value.value)
                        is PeopleParameterString -> propertiesObject.accumulate(key, value.value)
                        is PeopleParameterBoolean -> propertiesObject.accumulate(key, value.value)
                        is PeopleParameterEmpty -> propertiesObject.accumulate(key, JSONObject.NULL)
                    }
                }
                jsonObject.accumulate("parameters", propertiesObject)
            } ?: jsonObject.accumulate("parameters", JSONObject.NULL)
            // inProgress, by contrast, is left out entirely when null or empty.
            inProgress?.takeIf { it.isNotEmpty() }?.let { inProgress ->
                val inProgressArray = JSONArray()
                for (item in inProgress) {
                    inProgressArray.put(item)
                }
                jsonObject.accumulate("inProgress", inProgressArray)
            }
            return jsonObject.toString()
        }

    override fun toString(): String {
        val result = StringBuffer()
        result.append("\n\t code: $code\n")
        result.append("\t timestamp: $timestamp\n")
        result.append("\t level: $level\n")
        result.append("\t sessionId: $sessionId\n")
        properties?.takeIf { it.isNotEmpty() }?.let { properties ->
            result.append("\t parameters: \n")
            // Entries are joined with ",\n" and get no trailing newline, so properties a and b
            // print as two lines with a comma after the first. inProgress adds its own leading
            // newline.
            result.append(properties.map {
                "\t\tkey: ${it.key} value: ${it.value.getValue()}"
            }.joinToString(",\n"))
        }
        inProgress?.takeIf { it.isNotEmpty() }?.let { inProgress ->
            result.append("\n\t inProgress: $inProgress\n")
        }
        return result.toString()
    }

    /**
     * timestamp is left out here and in hashCode, so identical snapshots taken at different times
     * are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PropertiesEvent) return false
        if (level != other.level) return false
        if (sessionId != other.sessionId) return false
        if (properties != other.properties) return false
        if (inProgress != other.inProgress) return false
        return true
    }

    override fun hashCode(): Int {
        var result = level.hashCode()
        result = result * 31 + sessionId.hashCode()
        result = result * 31 + (properties?.hashCode() ?: 0)
        result = result * 31 + (inProgress?.hashCode() ?: 0)
        return result
    }

    /**
     * Fixed when the event is created; reading json later does not refresh it.
     */
    val timestamp: Long = System.currentTimeMillis()
}
