/*
 * Builds the JSON of a social-network post. The timestamp is fixed at construction, and each read
 * of json builds a new object.
 */
package com.eltenix.analytics.internal.domain.events.socialNetwork

import com.eltenix.analytics.internal.domain.events.Event
import org.json.JSONArray
import org.json.JSONObject

/**
 * The user posted in a social network; name is the network, reason why the post was made.
 */
internal class SocialNetworkPostEvent(
    val level: Int,
    val sessionId: Long,
    val name: String,
    val reason: String,
    val inProgress: List<String>?
) : Event {
    override val code = "sp"
    val timestamp = System.currentTimeMillis()

    override val json: String
        get() = JSONObject().apply {
            accumulate("code", code)
            accumulate("timestamp", timestamp)
            accumulate("level", level)
            accumulate("sessionId", sessionId)
            // The name property is written under the key socialNetwork, the same key the connect
            // event uses.
            accumulate("socialNetwork", name)
            accumulate("reason", reason)
            // A null or empty inProgress adds no key.
            inProgress?.takeIf { it.isNotEmpty() }?.let {
                accumulate("inProgress", JSONArray(it))
            }
        }.toString()
}
