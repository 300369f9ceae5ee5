package com.eltenix.analytics.internal.domain.events.currencyAccrual

import com.eltenix.analytics.internal.domain.events.Event
import org.json.JSONObject

/**
 * The currencies bought and earned at a level since the last accrual event, each as
 * currency name -> source -> amount. time is the event time (the session id, or the time of the
 * last stored accrual when older ones are flushed) and is written as the timestamp.
 */
internal class CurrencyAccrualEvent(
    val level: Int,
    val bought: Map<String, Map<String, Long>>,
    val earned: Map<String, Map<String, Long>>,
    var time: Long
) : Event {
    override val code = "ca"

    /**
     * JSONObject of a nested map gives nested objects, e.g. bought {"gold": {"shop": 5}}.
     */
    override val json: String
        get() = JSONObject().apply {
            accumulate("code", code)
            // The stored time is written, not the clock, so flushed older accruals keep their own
            // time.
            accumulate("timestamp", time)
            accumulate("level", level)
            // An empty group is left out, like the balances of LevelUpEvent.
            if (bought.isNotEmpty()) accumulate("bought", JSONObject(bought))
            if (earned.isNotEmpty()) accumulate("earned", JSONObject(earned))
        }.toString()
}
