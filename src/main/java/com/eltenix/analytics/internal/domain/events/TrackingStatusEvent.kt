/*
 * Records whether tracking is allowed and serialises it to a JSON string and a readable dump,
 * together with a code and the construction-time timestamp.
 */
package com.eltenix.analytics.internal.domain.events

import org.json.JSONObject

internal class TrackingStatusEvent(
    val trackingAllowed: Boolean
) : Event {

    companion object {
        const val CODE = "ts"
    }

    override val code: String = CODE
    /**
     * Set once at construction, so every json read reports the same time.
     */
    val timestamp: Long = System.currentTimeMillis()

    override val json: String get() {
        val json = JSONObject()
        json.accumulate("code", code)
        json.accumulate("timestamp", timestamp)
        json.accumulate("trackingAllowed", trackingAllowed)
        return json.toString()
    }

    override fun toString(): String {
        val strBuilder = StringBuffer()
            .append("\n\t code: ").append(code).append("\n")
            .append("\t timestamp: ").append(timestamp).append("\n")
            .append("\t trackingAllowed: ").append(trackingAllowed).append("\n")
        return strBuilder.toString()
    }

    /**
     * Equality rests on trackingAllowed alone; the build-time timestamp is ignored.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TrackingStatusEvent) return false

        if (trackingAllowed != other.trackingAllowed) return false

        return true
    }

    override fun hashCode(): Int {
        // Matches equals: true hashes to 1 and false to 0.
        return if (trackingAllowed) 1 else 0
    }
}
