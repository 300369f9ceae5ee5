/*
 * Records whether the player is flagged as a cheater for a session and level, and turns it into a
 * flat JSON object under code "ch" stamped with the construction time.
 */
package com.eltenix.analytics.internal.domain.events.people

import com.eltenix.analytics.internal.domain.events.Event
import org.json.JSONObject

/**
 * Event with the cheater flag of the user
 * @property sessionId session identifier
 * @property level player level
 * @property cheater received value cheater (true / false)
 *  [json] JSON representation
 * [timestamp] Event creation time
 */
class CheaterEvent(val sessionId: Long, val level: Int, val cheater: Boolean) : Event {
    override val code: String
        get() = "ch"

    override val json: String
        get() {
            val jsonObject = JSONObject()
            jsonObject.accumulate("code", code)
            jsonObject.accumulate("timestamp", timestamp)
            jsonObject.accumulate("sessionId", sessionId)
            jsonObject.accumulate("level", level)
            jsonObject.accumulate("cheater", cheater)
            return jsonObject.toString()
        }

    /**
     * Compares only sessionId, level and cheater. timestamp is ignored, matching hashCode, which
     * folds cheater in as 1 or 0.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CheaterEvent) return false
        if (sessionId != other.sessionId) return false
        if (level != other.level) return false
        if (cheater != other.cheater) return false
        return true
    }

    override fun hashCode(): Int {
        var result = sessionId.hashCode()
        result = 31 * result + level
        result = 31 * result + (if (cheater) 1 else 0)
        return result
    }

    /**
     * Same fields as json, one per tab-indented line, starting with a newline.
     */
    override fun toString(): String {
        return "\n\t code: $code\n\t timestamp: $timestamp\n\t sessionId: $sessionId\n\t level: $level\n\t cheater: $cheater\n"
    }

    /**
     * Set once at construction, so every json read reports this same value.
     */
    val timestamp: Long = System.currentTimeMillis()
}
