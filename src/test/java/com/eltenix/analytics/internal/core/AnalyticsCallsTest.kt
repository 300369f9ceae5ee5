package com.eltenix.analytics.internal.core

import android.app.Activity
import com.eltenix.analytics.external.analytics.DTDAccrualType
import com.eltenix.analytics.external.analytics.DTDFinishProgressionEventParameters
import com.eltenix.analytics.external.analytics.DTDReferralProperty
import com.eltenix.analytics.external.analytics.DTDStartProgressionEventParameters
import com.eltenix.analytics.internal.domain.events.ResourcesEvent
import com.eltenix.analytics.internal.domain.events.correncyPayment.PaymentType
import com.eltenix.analytics.internal.validator.PaymentData
import com.eltenix.analytics.internal.validator.SocialNetworkPostData
import com.eltenix.analytics.internal.validator.ValidateAdImpressionData
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AnalyticsCallsTest {

    @Test
    fun eachCallArrivesAsItsEventOnceInAReport() {
        val backend = SdkHost.start()
        val activity = Robolectric.buildActivity(Activity::class.java).setup()
        val gold = ResourcesEvent(mapOf("gold" to 10L))
        var needsRestore = true
        Core.analytics {
            it.sendCustomEvent("level_failed", mapOf("attempt" to 2))
            // The same tutorial step twice must yield a single "tr" event.
            repeat(2) { _ -> it.setTutorialStep(1) }
            it.startProgressionEvent("dungeon", DTDStartProgressionEventParameters("map", 3))
            it.finishProgressionEvent("dungeon", DTDFinishProgressionEventParameters(true, 5, mapOf("gold" to 3L), mapOf("gem" to 1L)))
            repeat(2) { _ -> it.sendCurrentBalance(gold) }
            it.addCurrencyAccrualEvent("gold", 5, "quest", DTDAccrualType.Earned)
            it.sendLevelUp(2, gold)
            it.sendPurchaseResources("p1", "chest", 100, gold)
            it.sendSocialNetworkConnect("vk")
            it.sendSocialNetworkPost(SocialNetworkPostData("vk", "win"))
            it.sendAdImpression(ValidateAdImpressionData("admob", 0.01, "main", null))
            // Both payments carry orderId "o1", which is reported only once, so a single "rp"
            // event is expected.
            repeat(2) { _ -> it.sendCurrencyPayment(PaymentData(0.99, "o1", "gems", "USD"), PaymentType.Real) }
            it.sendCurrencyPayment(PaymentData(4.99, "s1", "vip", "USD"), PaymentType.Subscription)
            it.restoreSubscriptionHistory(listOf(JSONObject().put("orderId", "s2")))
            // A subscription history has just been restored, so the callback is expected to report
            // false, as checked at the end.
            it.checkRestoreHistory { restore -> needsRestore = restore }
            repeat(2) { _ -> it.sendReferrerData(mapOf(DTDReferralProperty.Source to "fb")) }
            it.sendBufferedEvents()
        }
        SdkHost.drain()
        // Stopping the activity lets the SDK send what is left; the second drain waits for that
        // send.
        activity.stop()
        SdkHost.drain()

        val codes = SdkHost.codes(backend)
        // The code is passed as the assertion message, so a failure names the event code that was
        // missing or duplicated.
        for (code in listOf("ce", "tr", "pe", "cb", "ca", "lu", "ip", "sc", "sp", "adrv", "rp", "sbs", "sbh", "rf")) {
            assertEquals(code, 1, codes.count { it == code })
        }
        // associateBy keeps the last event for each code; each code was just shown to occur once,
        // so nothing is lost.
        val events = SdkHost.events(backend).associateBy { it.getString("code") }
        assertEquals(2, events.getValue("lu").getInt("level"))
        assertEquals(10, events.getValue("lu").getJSONObject("balance").getInt("gold"))
        assertEquals("o1", events.getValue("rp").getString("orderId"))
        assertEquals("fb", events.getValue("rf").getString("source"))
        assertFalse(needsRestore)
        backend.stop()
    }
}
