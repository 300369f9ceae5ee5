/*
 * Models the session-update event with code "ue". It adds a length to the session fields and
 * stamps the time the object was created. It gives JSON, a tab-indented text dump and value
 * equality.
 */
package com.eltenix.analytics.internal.domain.events.session

import com.eltenix.analytics.internal.backend.HashCombiner
import com.eltenix.analytics.internal.domain.events.Event
import org.json.JSONArray
import org.json.JSONObject

class SessionUpdateEvent(
    val sessionId: Long,
    val level: Int,
    val length: Long,
    val inProgress: List<String>?
) : Event {

    override val code: String get() = "ue"

    /**
     * This is captured at construction, not passed in. It appears in the JSON and in toString, but
     * not in equals or hashCode. Two updates made at different times with the same session, level,
     * length and inProgress therefore compare equal.
     */
    val timestamp = System.currentTimeMillis()

    override val json: String get() {
        val json = JSONObject()
        with(json) {
            accumulate("code", code)
            accumulate("timestamp", timestamp)
            accumulate("sessionId", sessionId)
            accumulate("level", level)
            accumulate("length", length)
            // A null or empty inProgress leaves the key out, the same as in SessionStartEvent.
            if (inProgress != null && inProgress.isNotEmpty()) {
                accumulate("inProgress", JSONArray().apply {
                    inProgress.forEach(::put)
                })
            }
        }
        return json.toString()
    }

    override fun toString(): String {
        val result = StringBuffer()
        result.append("\n\t code: ").append(code).append('\n')
        result.append("\t timestamp: ").append(timestamp).append('\n')
            .append("\t sessionId: ").append(sessionId).append('\n')
            .append("\t level: ").append(level).append('\n')
        result.append("\t length: ").append("$length\n")
        if (inProgress != null && inProgress.isNotEmpty()) {
            result.append("\t inProgress: ").append(inProgress).append('\n')
        }
        return result.toString()
    }

    override fun hashCode(): Int {
        // The hash uses sessionId, level, length and inProgress, the fields equals checks, and
        // leaves timestamp out.
        var result = 31 * sessionId.hashCode()
        result = 31 * (level + result)
        result = HashCombiner.combine(length, result, 31)
        result += (inProgress?.hashCode() ?: 0)
        return result
    }
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SessionUpdateEvent) return false
        if (sessionId != other.sessionId) return false
        if (level != other.level) return false
        if (length != other.length) return false
        if (inProgress != other.inProgress) return false
        return true
    }
}
