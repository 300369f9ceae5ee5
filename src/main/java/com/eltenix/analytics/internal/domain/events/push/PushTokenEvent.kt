package com.eltenix.analytics.internal.domain.events.push

import com.eltenix.analytics.internal.domain.events.Event
import org.json.JSONObject

/**
 * A new push token ("pt"). A null sessionId (no valid session) leaves the key out of the JSON.
 */
internal data class PushTokenEvent(
    override val code: String,
    val timestamp: Long,
    val sessionId: Long?,
    val token: String,
    val isTest: Boolean,
) : Event {
    override val json: String
        get() = JSONObject().apply {
            accumulate("code", code)
            accumulate("timestamp", timestamp)
            // With a null sessionId, accumulate writes no key at all.
            accumulate("sessionId", sessionId)
            accumulate("token", token)
            accumulate("isTest", isTest)
        }.toString()
}
