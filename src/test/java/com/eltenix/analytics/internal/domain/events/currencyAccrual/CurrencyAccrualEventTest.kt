/*
 * Checks a CurrencyAccrualEvent's JSON: amounts are nested by currency and then by source under
 * "bought", the empty second map leaves "earned" out, and the time field is written as
 * "timestamp".
 */
package com.eltenix.analytics.internal.domain.events.currencyAccrual

import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

class CurrencyAccrualEventTest {
    @Test
    fun nestsAmountsByCurrencyAndSourceAndSendsTimeAsTimestamp() {
        val event = CurrencyAccrualEvent(2, mapOf("gold" to mapOf("shop" to 5L, "offer" to 1L)), emptyMap(), 1L)
        event.time = 777L
        val json = JSONObject(event.json)
        assertEquals(777L, json.getLong("timestamp"))
        assertEquals(5L, json.getJSONObject("bought").getJSONObject("gold").getLong("shop"))
        assertFalse(json.has("earned"))
    }
}
