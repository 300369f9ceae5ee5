/*
 * Builds the JSON of a tutorial step event with level, session, step and timestamp, adding
 * inProgress only when it has entries.
 */
package com.eltenix.analytics.internal.domain.events.tutorial

import com.eltenix.analytics.internal.domain.events.Event
import org.json.JSONArray
import org.json.JSONObject

/**
 * A tutorial step the user reached; each step is sent once.
 */
internal class TutorialStepEvent(
    val level: Int,
    val sessionId: Long,
    val step: Int,
    val inProgress: List<String>?
) : Event {
    override val code = "tr"
    /**
     * Read from the clock at construction, so every read of json carries the same time.
     */
    val timestamp = System.currentTimeMillis()

    override val json: String
        get() = JSONObject().apply {
            accumulate("code", code)
            accumulate("timestamp", timestamp)
            accumulate("level", level)
            accumulate("sessionId", sessionId)
            accumulate("step", step)
            inProgress?.takeIf { it.isNotEmpty() }?.let {
                accumulate("inProgress", JSONArray(it))
            }
        }.toString()
}
