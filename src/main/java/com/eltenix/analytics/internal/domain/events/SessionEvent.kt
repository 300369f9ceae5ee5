/*
 * Marks a session with code "al" and serializes only code, timestamp and sessionId.
 */
package com.eltenix.analytics.internal.domain.events

import org.json.JSONObject

internal class SessionEvent(val sessionId: Long) : Event {
    override val code = "al"
    /**
     * Set at construction, so every json read reuses it.
     */
    val timestamp = System.currentTimeMillis()

    override val json: String
        get() = JSONObject().apply {
            accumulate("code", code)
            accumulate("timestamp", timestamp)
            accumulate("sessionId", sessionId)
        }.toString()

    /**
     * Only sessionId feeds the hash and equality, so two SessionEvents for the same session are
     * equal whatever their timestamps.
     */
    override fun hashCode(): Int {
        return sessionId.hashCode()
    }

    override fun toString(): String {
        val sb = StringBuffer()
        sb.append("\n\t code: $code\n")
        sb.append("\t timestamp: $timestamp\n")
        sb.append("\t sessionId: $sessionId\n")
        return sb.toString()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SessionEvent) return false

        if (sessionId != other.sessionId) return false

        return true
    }

}
