package com.eltenix.analytics.internal.domain.events.abTests

import com.eltenix.analytics.internal.domain.EventObject
import org.json.JSONObject

/**
 * What the audience conditions read of the device and the user: screen size, country (from the
 * backend's user properties), language, app version and level.
 */
internal class AudienceContext(
    val screenInches: Double,
    val country: String?,
    val language: String?,
    val appVersion: String?,
    val level: Int
) {
    /**
     * The context as the source that audience conditions with the code [CODE] are matched on.
     */
    fun toEventObject(): EventObject = EventObject(CODE, JSONObject().apply {
        put("screenInches", screenInches)
        // putOpt leaves a null value out, so a condition on a missing country, language or app
        // version never matches.
        putOpt("country", country)
        putOpt("language", language)
        putOpt("appVersion", appVersion)
        put("level", level)
    })

    companion object {
        // A condition reads this context only when its code equals this value.
        const val CODE = "audience"
    }
}
