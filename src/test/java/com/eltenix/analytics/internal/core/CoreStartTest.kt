/*
 * Starts the SDK with a Play Store referrer and checks the events sent at start: device info,
 * session start, referrer fields parsed from the utm query, a people property, a push token and a
 * "ue" length. It then verifies receipts with an RSA key pair made in the test. The receipt is
 * signed with SHA1withRSA, and the same receipt with the signature text reversed must be rejected,
 * so the statuses come back as valid, then not valid.
 */
package com.eltenix.analytics.internal.core

import android.app.Activity
import com.eltenix.analytics.external.anticheat.DTDReceiptStatus
import com.eltenix.analytics.internal.domain.events.people.PeopleParameterLong
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.security.KeyPairGenerator
import java.security.Signature
import java.util.Base64

@RunWith(RobolectricTestRunner::class)
class CoreStartTest {

    @Test
    fun startSendsDeviceSessionReferrerPropertiesPushAndVerifiesReceipts() {
        val backend = SdkHost.start(referrer = "utm_source=google&utm_campaign=spring")
        val activity = Robolectric.buildActivity(Activity::class.java).setup()
        Core.people { it.setProperty("age", PeopleParameterLong(30)) }
        Core.push.sendPushToken("token-1", false)
        SdkHost.drain()
        // Sleeping over a second lets enough time pass that the "ue" length checked below is at
        // least 1.
        Thread.sleep(1100)
        activity.stop()
        SdkHost.drain()

        val events = SdkHost.events(backend).associateBy { it.getString("code") }
        assertEquals("15", events.getValue("di").getString("osVersion"))
        assertTrue(events.containsKey("ss"))
        // utm_source and utm_campaign from the referrer arrive as the "source" and "campaign"
        // fields.
        assertEquals("google", events.getValue("rf").getString("source"))
        assertEquals("spring", events.getValue("rf").getString("campaign"))
        assertEquals(30, events.getValue("pl").getJSONObject("parameters").getInt("age"))
        assertEquals("token-1", events.getValue("pt").getString("token"))
        assertTrue(events.getValue("ue").getLong("length") >= 1)

        // A fresh key pair per run, so the public key given to verifyPayment is the one that
        // matches the signature.
        val keys = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.genKeyPair()
        val receipt = """{"orderId":"GPA.1"}"""
        val signature = Signature.getInstance("SHA1withRSA").run {
            initSign(keys.private)
            update(receipt.toByteArray())
            Base64.getEncoder().encodeToString(sign())
        }
        val publicKey = Base64.getEncoder().encodeToString(keys.public.encoded)
        val statuses = mutableListOf<DTDReceiptStatus>()
        Core.verifyPayment(receipt, signature, publicKey) { statuses.add(it.status) }
        // The reversed Base64 text no longer matches the receipt, which gives ReceiptNotValid; the
        // statuses list follows call order.
        Core.verifyPayment(receipt, signature.reversed(), publicKey) { statuses.add(it.status) }
        SdkHost.drain()
        assertEquals(listOf(DTDReceiptStatus.ReceiptValid, DTDReceiptStatus.ReceiptNotValid), statuses)
        backend.stop()
    }
}
