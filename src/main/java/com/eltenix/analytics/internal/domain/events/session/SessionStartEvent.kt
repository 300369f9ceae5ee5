/*
 * Models the session-start event with code "ss". It gives the event's JSON form, a tab-indented
 * text dump and value equality over timestamp, sessionId, level and inProgress.
 */
package com.eltenix.analytics.internal.domain.events.session

import com.eltenix.analytics.internal.backend.HashCombiner
import com.eltenix.analytics.internal.domain.events.Event
import org.json.JSONArray
import org.json.JSONObject

class SessionStartEvent(
    val timestamp: Long,
    val sessionId: Long,
    val level: Int,
    val inProgress: List<String>?
) : Event {

    override val code: String get() = "ss"

    override val json: String get() {
        val json = JSONObject()
        with(json) {
            accumulate("code", code)
            accumulate("timestamp", timestamp)
            accumulate("sessionId", sessionId)
            accumulate("level", level)
            // A null inProgress and an empty one both leave the key out, so they give identical
            // JSON. They still compare unequal in equals and hash differently: null adds 0, while
            // an empty list adds its own hash.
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
        if (inProgress != null && inProgress.isNotEmpty()) {
            result.append("\t inProgress: ").append(inProgress).append('\n')
        }
        return result.toString()
    }

    override fun hashCode(): Int {
        // The hash folds in the same four fields that equals compares, so equal events always hash
        // equally.
        var result = 31 * timestamp.hashCode()
        result = HashCombiner.combine(sessionId, result, 31)
        result = 31 * (level + result)
        result += (inProgress?.hashCode() ?: 0)
        return result
    }
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SessionStartEvent) return false
        if (timestamp != other.timestamp) return false
        if (sessionId != other.sessionId) return false
        if (level != other.level) return false
        // List equality checks elements in order, so the same entries in a different order make
        // two events unequal.
        if (inProgress != other.inProgress) return false
        return true
    }
}
