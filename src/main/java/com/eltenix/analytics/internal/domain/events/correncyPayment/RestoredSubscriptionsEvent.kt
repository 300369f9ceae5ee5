/*
 * Wraps restored store purchases as one event. json puts them under "subscriptions" as a
 * JSONArray, and the timestamp is taken when the event is made.
 */
package com.eltenix.analytics.internal.domain.events.correncyPayment

import com.eltenix.analytics.internal.domain.events.Event
import org.json.JSONArray
import org.json.JSONObject

/**
 * The subscription purchases restored from the store history, sent as they were given.
 */
internal class RestoredSubscriptionsEvent(
    val subscriptions: List<JSONObject>,
    val sessionId: Long
) : Event {
    override val code = "sbh"
    val timestamp = System.currentTimeMillis()

    override val json: String
        get() = JSONObject().apply {
            accumulate("code", code)
            accumulate("timestamp", timestamp)
            accumulate("sessionId", sessionId)
            // Each JSONObject becomes one array element as given; an empty list gives an empty
            // array, not a missing key.
            accumulate("subscriptions", JSONArray(subscriptions))
        }.toString()
}
