/*
 * Event carrying a session id, a level and a tester flag, serialized to a flat JSON object under
 * code "tstr". The timestamp is fixed at construction, while equals and hashCode compare only the
 * three constructor values.
 */
package com.eltenix.analytics.internal.domain.events.people

import com.eltenix.analytics.internal.domain.events.Event

import org.json.JSONObject

internal class TesterEvent(val sessionId: Long,
                           val level: Int,
                           val tester: Boolean): Event {
    override val code: String
        get() = "tstr"
    val timestamp: Long = System.currentTimeMillis()

    /**
     * Built afresh on each read; accumulate on a new object acts like put.
     */
    override val json: String get() {
        val json = JSONObject()
        json.accumulate("code", code)
        json.accumulate("timestamp", timestamp)
        json.accumulate("sessionId", sessionId)
        json.accumulate("level", level)
        json.accumulate("tester", tester)
        return json.toString()
    }

    override fun toString(): String {
        // Produces a multi-line form starting with a newline, with one tab-indented field per
        // line.
        val builder = StringBuffer()
        builder.append("\n\t code: $code\n")
        builder.append("\t timestamp: $timestamp\n")
        builder.append("\t sessionId: $sessionId\n")
        builder.append("\t level: $level\n")
        builder.append("\t tester: $tester\n")
        return builder.toString()
    }
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TesterEvent) return false

        if (sessionId != other.sessionId) return false
        if (level != other.level) return false
        if (tester != other.tester) return false

        return true
    }

    override fun hashCode(): Int {
        var result = sessionId.hashCode()
        // Example: sessionId 5, level 2 and tester true give 5, then 157, then 4868.
        result = 31 * result + level
        result = 31 * result + if (tester) 1 else 0
        return result
    }
}
