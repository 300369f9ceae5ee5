package com.eltenix.analytics.internal.domain.events.push

import com.eltenix.analytics.internal.domain.events.Event
import org.json.JSONArray
import org.json.JSONObject

/**
 * A push opened ("po"); action is the pressed button's id, null (no key) when the push itself was
 * tapped. A null sessionId leaves the key out; a null or empty inProgress adds no key.
 */
internal data class PushOpenEvent(
    override val code: String,
    val timestamp: Long,
    val sessionId: Long?,
    val id: Int,
    val action: String?,
    val inProgress: List<String>?,
) : Event {
    override val json: String
        get() = JSONObject().apply {
            accumulate("code", code)
            // Unlike most events here, the time comes from the caller rather than the clock when
            // json is built.
            accumulate("timestamp", timestamp)
            accumulate("sessionId", sessionId)
            accumulate("id", id)
            // A null action adds no key, which tells a tap on the push from a button press.
            accumulate("action", action)
            if (!inProgress.isNullOrEmpty()) accumulate("inProgress", JSONArray(inProgress))
        }.toString()
}
