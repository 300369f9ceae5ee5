/*
 * Holds one ad revenue report for a session as an Event with code "adrv". It renders the report as
 * a JSON string for sending and as a tab-indented text dump for logs. Null fields and an empty
 * inProgress list are left out of both forms. equals and hashCode compare every constructor value
 * plus source, but not timestamp.
 */
package com.eltenix.analytics.internal.domain.events

import org.json.JSONArray
import org.json.JSONObject

internal class AdRevenueEvent(
    val sessionId: Long,
    val network: String,
    val revenue: Double,
    val placement: String?,
    val adUnit: String?,
    val inProgress: List<String>?
) : Event {
    /**
     * Fixed for every instance, so it never makes two events differ, though it is still written to
     * json and hashed.
     */
    private val source: String? = "sdk"
    override val code = "adrv"
    /**
     * Captured once when the object is built, not when json is read, so repeated json reads carry
     * the same time; equals and hashCode ignore it.
     */
    val timestamp = System.currentTimeMillis()

    override val json: String
        get() = JSONObject().apply {
            accumulate("code", code)
            accumulate("timestamp", timestamp)
            accumulate("sessionId", sessionId)
            accumulate("ad_network", network)
            accumulate("revenue", revenue)
            accumulate("source", source)
            // org.json drops a key whose value is null, so a null placement or adUnit leaves its
            // field out instead of writing null.
            accumulate("placement", placement)
            accumulate("ad_unit", adUnit)

            // An empty list is skipped just like null, so both [] and null give no inProgress key.
            inProgress?.takeIf { it.isNotEmpty() }?.let {
                accumulate("inProgress", JSONArray(it))
            }
        }.toString()

    override fun hashCode(): Int {
        var result = sessionId.hashCode()
        result = 31 * result + network.hashCode()
        result = 31 * result + revenue.hashCode()
        result = 31 * result + (source?.hashCode() ?: 0)
        result = 31 * result + (placement?.hashCode() ?: 0)
        result = 31 * result + (adUnit?.hashCode() ?: 0)
        result = 31 * result + (inProgress?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        val sb = StringBuffer()
        sb.append("\n\t code: $code\n")
        sb.append("\t timestamp: $timestamp\n")
        sb.append("\t sessionId: $sessionId\n")
        sb.append("\t ad_network: $network\n")
        sb.append("\t revenue: $revenue\n")
        source?.let { sb.append("\t source: $it\n") }
        placement?.let { sb.append("\t placement: $it\n") }
        adUnit?.let { sb.append("\t ad_unit: $it\n") }
        inProgress?.takeIf { it.isNotEmpty() }?.let { sb.append("\t inProgress: $it\n") }
        return sb.toString()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AdRevenueEvent) return false

        if (sessionId != other.sessionId) return false
        if (network != other.network) return false
        if (revenue != other.revenue) return false
        if (source != other.source) return false
        if (placement != other.placement) return false
        if (adUnit != other.adUnit) return false
        if (inProgress != other.inProgress) return false

        return true
    }
}
