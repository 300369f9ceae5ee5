package com.eltenix.analytics.internal.domain.events.push

import com.eltenix.analytics.internal.domain.events.Event
import org.json.JSONArray
import org.json.JSONObject

/**
 * A push received ("pr"), with the time it arrived. A null sessionId leaves the key out; a null or
 * empty inProgress adds no key.
 */
internal data class PushReceiveEvent(
    override val code: String,
    val timestamp: Long,
    val sessionId: Long?,
    val id: Int,
    val inProgress: List<String>?,
) : Event {
    override val json: String
        get() = JSONObject().apply {
            accumulate("code", code)
            // The arrival time is given by the caller, not read from the clock when json is built.
            accumulate("timestamp", timestamp)
            accumulate("sessionId", sessionId)
            accumulate("id", id)
            if (!inProgress.isNullOrEmpty()) accumulate("inProgress", JSONArray(inProgress))
        }.toString()
}
