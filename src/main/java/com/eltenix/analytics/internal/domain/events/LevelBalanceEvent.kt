/*
 * Reports a resource balance at a given level within a session as an Event with code "cb". json
 * writes the balance object only when balance is non-null and holds at least one resource.
 * toString prints the balance under the same condition, one line per resource. timestamp is set at
 * construction and left out of equals and hashCode.
 */
package com.eltenix.analytics.internal.domain.events

import org.json.JSONObject

class LevelBalanceEvent(
    val sessionId: Long,
    val balance: ResourcesEvent?,
    val level: Int
) : Event {
    override val code = "cb"
    val timestamp = System.currentTimeMillis()

    override val json: String
        get() = JSONObject().apply {
            accumulate("code", code)
            accumulate("timestamp", timestamp)
            accumulate("sessionId", sessionId)
            accumulate("level", level)
            putBalance("balance", balance, this@apply)
        }.toString()

    override fun hashCode(): Int {
        var result = sessionId.hashCode()
        // A null balance contributes 0; otherwise the hash of its resources is mixed in.
        result = 31 * result + (balance?.resources?.hashCode() ?: 0)
        result = 31 * result + level
        return result
    }

    override fun toString(): String {
        val sb = StringBuffer()
        sb.append("\n\t code: $code\n")
        sb.append("\t timestamp: $timestamp\n")
        sb.append("\t sessionId: $sessionId\n")
        sb.append("\t level: $level\n")
        balance?.let {
            if (it.resources.isNotEmpty()) {
                sb.append("\t balance: \n")
                it.resources.forEach { (key, value) ->
                    sb.append("\t\tresource: $key amount: $value \n")
                }
            }
        }
        return sb.toString()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LevelBalanceEvent) return false

        if (sessionId != other.sessionId) return false
        if (balance != other.balance) return false
        if (level != other.level) return false

        return true
    }
}
