/*
 * Reports reaching a level in a session as an Event with code "lu". It carries up to four resource
 * snapshots (balance, spent, earned, bought) and an optional inProgress list. Each snapshot passes
 * through putBalance, so a null snapshot and one with no resources both leave their key out of
 * json, and toString applies the same test to each section. An empty inProgress list is treated
 * like null. equals and hashCode cover every constructor value but not the construction-time
 * timestamp.
 */
package com.eltenix.analytics.internal.domain.events

import org.json.JSONArray
import org.json.JSONObject

/**
 * spent, earned and bought are var and feed hashCode, so reassigning one while the event is held
 * in a hash-based collection leaves it filed under its old hash.
 */
internal class LevelUpEvent(
    val level: Int,
    val sessionId: Long,
    val balance: ResourcesEvent?,
    var spent: ResourcesEvent?,
    var earned: ResourcesEvent?,
    var bought: ResourcesEvent?,
    val inProgress: List<String>?
) : Event {
    override val code = "lu"
    val timestamp = System.currentTimeMillis()

    override val json: String
        get() = JSONObject().apply {
            accumulate("code", code)
            accumulate("timestamp", timestamp)
            accumulate("level", level)
            // putBalance skips a null or empty snapshot; for example, spent = null with earned
            // holding {"gold": 5} yields an earned object and no spent key.
            putBalance("balance", balance, this@apply)
            putBalance("spent", spent, this@apply)
            putBalance("earned", earned, this@apply)
            putBalance("bought", bought, this@apply)
            accumulate("sessionId", sessionId)

            inProgress?.takeIf { it.isNotEmpty() }?.let {
                accumulate("inProgress", JSONArray(it))
            }
        }.toString()

    override fun hashCode(): Int {
        var result = level.hashCode()
        result = 31 * result + sessionId.hashCode()
        // Each snapshot contributes 0 when null, otherwise the hash of its resources.
        result = 31 * result + (balance?.resources?.hashCode() ?: 0)
        result = 31 * result + (spent?.resources?.hashCode() ?: 0)
        result = 31 * result + (earned?.resources?.hashCode() ?: 0)
        result = 31 * result + (bought?.resources?.hashCode() ?: 0)
        result = 31 * result + (inProgress?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        val sb = StringBuffer()
        sb.append("\n\t code: $code\n")
        sb.append("\t timestamp: $timestamp\n")
        sb.append("\t level: $level\n")
        sb.append("\t sessionId: $sessionId\n")
        balance?.let {
            if (it.resources.isNotEmpty()) {
                sb.append("\t balance: \n")
                it.resources.forEach { (key, value) ->
                    sb.append("\t\tresource: $key amount: $value \n")
                }
            }
        }
        spent?.let {
            if (it.resources.isNotEmpty()) {
                sb.append("\t spent: \n")
                it.resources.forEach { (key, value) ->
                    sb.append("\t\tresource: $key amount: $value \n")
                }
            }
        }
        earned?.let {
            if (it.resources.isNotEmpty()) {
                sb.append("\t earned: \n")
                it.resources.forEach { (key, value) ->
                    sb.append("\t\tresource: $key amount: $value \n")
                }
            }
        }
        bought?.let {
            if (it.resources.isNotEmpty()) {
                sb.append("\t bought: \n")
                it.resources.forEach { (key, value) ->
                    sb.append("\t\tresource: $key amount: $value \n")
                }
            }
        }
        // Mirrors json: only a non-empty list is printed.
        inProgress?.takeIf { it.isNotEmpty() }?.let { sb.append("\t inProgress: $it\n") }
        return sb.toString()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LevelUpEvent) return false

        if (level != other.level) return false
        if (sessionId != other.sessionId) return false
        if (balance != other.balance) return false
        if (spent != other.spent) return false
        if (earned != other.earned) return false
        if (bought != other.bought) return false
        if (inProgress != other.inProgress) return false

        return true
    }
}
