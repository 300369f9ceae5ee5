/*
 * Builds the JSON of a progression-finish event from its ProgressionResult and two resource
 * balances. The timestamp is fixed when the event is made, and each read of json builds a new
 * object.
 */
package com.eltenix.analytics.internal.domain.events.progressionEvent

import com.eltenix.analytics.internal.domain.events.Event
import com.eltenix.analytics.internal.domain.events.ResourcesEvent
import com.eltenix.analytics.internal.domain.events.putBalance
import org.json.JSONObject

/**
 * A finished progression with its result and the resources spent and earned in it. Null result
 * fields and empty resource groups are left out.
 */
internal class ProgressionFinishEvent(
    val sessionId: Long,
    val level: Int,
    val name: String,
    val result: ProgressionResult,
    val spent: ResourcesEvent,
    val earned: ResourcesEvent
) : Event {
    override val code = "pe"
    val timestamp = System.currentTimeMillis()

    override val json: String
        get() = JSONObject().apply {
            accumulate("code", code)
            accumulate("timestamp", timestamp)
            accumulate("sessionId", sessionId)
            accumulate("level", level)
            accumulate("name", name)
            accumulate("success", result.success)
            // accumulate with a null value stores no key, which is how a null duration, difficulty
            // or source drops out.
            accumulate("duration", result.duration)
            accumulate("difficulty", result.difficulty)
            accumulate("source", result.source)
            // spent is written before earned; both go into this@apply, the object being built.
            putBalance("spent", spent, this@apply)
            putBalance("earned", earned, this@apply)
        }.toString()
}
