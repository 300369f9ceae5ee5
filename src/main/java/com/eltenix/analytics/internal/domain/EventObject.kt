package com.eltenix.analytics.internal.domain

import org.json.JSONObject

/**
 * An added event as the A/B module sees it: its code and its JSON.
 */
data class EventObject(val code: String, val json: JSONObject)
