/*
 * Models a referrer event with an optional session id, source fields and an in-progress string. It
 * can be turned into a JSON string, a readable multi-line dump, and value-based equality. The
 * timestamp is taken when the object is built and goes into the JSON and the dump, but not into
 * equals or hashCode. So two events with the same fields compare equal whatever their build times.
 */
package com.eltenix.analytics.internal.domain.events

import org.json.JSONArray
import org.json.JSONObject

internal class ReferrerEvent(
    val sessionId: Long? = null,
    val source: String? = null,
    val encryptedSource: String? = null,
    val campaign: String? = null,
    val content: String? = null,
    val medium: String? = null,
    val term: String? = null,
    val inProgress: String? = null
) : Event {

    companion object {
        const val CODE = "rf"
    }
    override val code: String = CODE
    /**
     * Captured once at construction, so repeated reads of json report the same timestamp.
     */
    val timestamp: Long = System.currentTimeMillis()

    /**
     * Built fresh on each read. JSONObject.accumulate stores nothing for a null value, so null
     * fields are left out of the output rather than written as null.
     */
    override val json: String get() {
        val json = JSONObject()
        json.accumulate("code", code)
        json.accumulate("timestamp", timestamp)
        json.accumulate("sessionId", sessionId)
        json.accumulate("source", source)
        json.accumulate("encrypted_source", encryptedSource)
        json.accumulate("campaign", campaign)
        json.accumulate("content", content)
        json.accumulate("medium", medium)
        json.accumulate("term", term)
        // Sent only when non-null and non-empty. Each character of the string becomes its own
        // array element, so "ab" is written as an array of two entries.
        if (inProgress?.isNotEmpty() == true) {
            val jsonInProgress = JSONArray()
            for (index in inProgress.indices) {
                jsonInProgress.put(inProgress[index])
            }
            json.accumulate("inProgress", jsonInProgress)
        }
        return json.toString()
    }

    override fun toString(): String {
        val strBuilder = StringBuffer()
            .append("\n\t code: ").append(code).append("\n")
            .append("\t timestamp: ").append(timestamp).append("\n")
            .append("\t sessionId: ").append(sessionId).append("\n")
        // code, timestamp and sessionId are always printed, and a null sessionId shows as null.
        // The optional fields below appear only when set.
        if (source != null) strBuilder.append("\t source: ").append(source).append("\n")
        if (encryptedSource != null) strBuilder.append("\t encrypted_source: ").append(encryptedSource).append("\n")
        if (campaign != null) strBuilder.append("\t campaign: ").append(campaign).append("\n")
        if (content != null) strBuilder.append("\t content: ").append(content).append("\n")
        if (medium != null) strBuilder.append("\t medium: ").append(medium).append("\n")
        if (term != null) strBuilder.append("\t term: ").append(term).append("\n")
        if (inProgress?.isNotEmpty() == true) strBuilder.append("\t inProgress: ").append(inProgress).append("\n")
        return strBuilder.toString()
    }

    /**
     * Compares every constructor field. code is fixed and timestamp is left out.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ReferrerEvent) return false

        if (sessionId != other.sessionId) return false
        if (source != other.source) return false
        if (encryptedSource != other.encryptedSource) return false
        if (campaign != other.campaign) return false
        if (content != other.content) return false
        if (medium != other.medium) return false
        if (term != other.term) return false
        if (inProgress != other.inProgress) return false

        return true
    }

    /**
     * Mixes the same fields as equals in a multiply-by-31 chain, with nulls counting as 0, so
     * equal events hash alike.
     */
    override fun hashCode(): Int {
        var result = sessionId?.hashCode() ?: 0
        result = 31 * result + (source?.hashCode() ?: 0)
        result = 31 * result + (encryptedSource?.hashCode() ?: 0)
        result = 31 * result + (campaign?.hashCode() ?: 0)
        result = 31 * result + (content?.hashCode() ?: 0)
        result = 31 * result + (medium?.hashCode() ?: 0)
        result = 31 * result + (term?.hashCode() ?: 0)
        result = 31 * result + (inProgress?.hashCode() ?: 0)
        return result
    }
}
