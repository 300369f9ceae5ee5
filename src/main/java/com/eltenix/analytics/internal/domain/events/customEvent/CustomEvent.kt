/*
 * Models one named custom analytics event tagged with the player level and session, and turns it
 * into a JSON object under code "ce", a readable multi-line dump, and value equality. The
 * timestamp is fixed when the object is built, while json and toString are rebuilt from the
 * constructor values on every read. Optional parameters and inProgress are left out of both
 * outputs when they are null or empty.
 */
package com.eltenix.analytics.internal.domain.events.customEvent

import com.eltenix.analytics.internal.domain.events.Event
import org.json.JSONArray
import org.json.JSONObject

class CustomEvent(
    val level: Int,
    val sessionId: Long,
    val name: String,
    val parameters: Map<String, Any>?,
    val inProgress: List<String>?
) : Event {

    override val code: String
        get() = "ce"

    /**
     * Built fresh on each access from the current fields, so timestamp always shows construction
     * time, not read time.
     */
    override val json: String
        get() {
            val jsonObject = JSONObject()
            jsonObject.accumulate("code", code)
            jsonObject.accumulate("timestamp", timestamp)
            jsonObject.accumulate("level", level)
            jsonObject.accumulate("sessionId", sessionId)
            jsonObject.accumulate("name", name)

            // A null or empty map adds no parameters key at all. Every entry is copied as is,
            // including entries with an empty key, which toString skips.
            parameters?.takeIf { it.isNotEmpty() }?.let { parameters ->
                val parametersObject = JSONObject()
                for ((key, value) in parameters) {
                    parametersObject.accumulate(key, value)
                }
                jsonObject.accumulate("parameters", parametersObject)
            }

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
        result.append("\t name: $name\n")
        parameters?.takeIf { it.isNotEmpty() }?.let { parameters ->
            result.append("\t parameters: \n")
            parameters.map {
                // entries with an empty key are not printed
                if (it.key.isNotEmpty()) {
                    result.append("\t\tparameter key: ${it.key} value: ${it.value} \n")
                }
            }
        }
        inProgress?.takeIf { it.isNotEmpty() }?.let { inProgress ->
            result.append("\t inProgress: $inProgress\n")
        }
        return result.toString()
    }

    /**
     * timestamp is left out, so two events built at different moments with the same fields compare
     * equal. hashCode folds in the same five fields to stay consistent.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CustomEvent) return false
        if (level != other.level) return false
        if (sessionId != other.sessionId) return false
        if (name != other.name) return false
        if (parameters != other.parameters) return false
        if (inProgress != other.inProgress) return false
        return true
    }

    override fun hashCode(): Int {
        var result = level
        result = result * 31 + sessionId.hashCode()
        result = result * 31 + name.hashCode()
        result = result * 31 + (parameters?.hashCode() ?: 0)
        result = result * 31 + (inProgress?.hashCode() ?: 0)
        return result
    }

    /**
     * Captured once when the constructor runs.
     */
    val timestamp: Long = System.currentTimeMillis()
}
