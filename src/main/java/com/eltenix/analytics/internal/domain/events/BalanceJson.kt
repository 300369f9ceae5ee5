package com.eltenix.analytics.internal.domain.events

import org.json.JSONObject

/**
 * Builds one key per resource, named after it and holding its amount.
 */
internal fun ResourcesEvent.toJsonObject() : JSONObject =
    JSONObject().apply {
        resources.forEach { (k, v) ->
            accumulate(k, v)
        }
    }

// Adds the balance under the given name only when it has at least one resource.
internal fun putBalance(name: String, balance: ResourcesEvent?, parentJson: JSONObject) {
    balance?.toJsonObject()?.takeIf { it.length() > 0 }?.let {
        parentJson.accumulate(name, it)
    }
}
