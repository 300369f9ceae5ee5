/*
 * Builds the JSON of a virtual-purchase event. The fixed fields are written in order, the
 * resources through putBalance, and inProgress only when it has entries. timestamp is read from
 * the clock once, at construction, so each read of json gives the same time.
 */
package com.eltenix.analytics.internal.domain.events.correncyPayment

import com.eltenix.analytics.internal.domain.events.Event
import com.eltenix.analytics.internal.domain.events.ResourcesEvent
import com.eltenix.analytics.internal.domain.events.putBalance
import org.json.JSONArray
import org.json.JSONObject

/**
 * A virtual purchase: resources bought for an in-game price.
 */
internal class PurchaseResourcesEvent(
    val level: Int,
    val sessionId: Long,
    val price: Long,
    val resources: ResourcesEvent,
    val purchaseType: String,
    val purchaseId: String,
    val inProgress: List<String>?
) : Event {
    override val code = "ip"
    val timestamp = System.currentTimeMillis()

    override val json: String
        get() = JSONObject().apply {
            accumulate("code", code)
            accumulate("timestamp", timestamp)
            accumulate("level", level)
            accumulate("sessionId", sessionId)
            accumulate("purchaseId", purchaseId)
            accumulate("purchaseType", purchaseType)
            accumulate("purchasePrice", price)
            // putBalance writes the resources into the object being built; this@apply names that
            // JSONObject, not the event.
            putBalance("resources", resources, this@apply)
            // A null or empty inProgress adds no key.
            inProgress?.takeIf { it.isNotEmpty() }?.let {
                accumulate("inProgress", JSONArray(it))
            }
        }.toString()
}
