/*
 * Runs VerifyPaymentAction against an AntiCheatState and captures the DTDVerifyResponse it passes
 * to its callback. With no service in the state, the answer is an internal error. With an
 * AntiCheatService over FakeBackend, the test checks the posted receipt JSON and the URL, then
 * swaps replies to show how each backend answer maps to a receipt status and a verification
 * result.
 */
package com.eltenix.analytics.internal.modues.anticheat

import com.eltenix.analytics.external.anticheat.DTDReceiptStatus.ReceiptInternalError
import com.eltenix.analytics.external.anticheat.DTDReceiptStatus.ReceiptNotValid
import com.eltenix.analytics.external.anticheat.DTDReceiptStatus.ReceiptServerError
import com.eltenix.analytics.external.anticheat.DTDReceiptStatus.ReceiptValid
import com.eltenix.analytics.external.anticheat.DTDVerifyResponse
import com.eltenix.analytics.internal.backend.Identifiers
import com.eltenix.analytics.internal.network.Response
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VerifyPaymentTest {
    /**
     * Assumes the action calls back before invoke returns; otherwise got stays null and got!!
     * fails the test.
     */
    private fun verify(state: AntiCheatState): DTDVerifyResponse {
        var got: DTDVerifyResponse? = null
        VerifyPaymentAction(state, { got = it }, "rcpt", "sig", "key").invoke()
        return got!!
    }

    @Test
    fun beforeStartAnswersInternalError() {
        assertEquals(DTDVerifyResponse(ReceiptInternalError, null), verify(AntiCheatState()))
    }

    @Test
    fun postsReceiptAndMapsEachReply() {
        // Status 0 maps to ReceiptValid, and the verificationResult text is passed through.
        val backend = FakeBackend(Response.ResponseResult("""{"status":0,"verificationResult":"ok"}"""))
        val state = AntiCheatState().apply { service = AntiCheatService(backend.api, "app1", { Identifiers("dev") }) }
        assertEquals(DTDVerifyResponse(ReceiptValid, "ok"), verify(state))
        val sent = JSONObject(backend.posted.single())
        // The receipt, signature and key given to the action travel unchanged in the body, next to
        // a fixed platform value.
        assertEquals(listOf("android", "rcpt", "sig", "key"), listOf("platform", "receipt", "signature", "publicKey").map(sent::getString))
        assertTrue(backend.urls.single().endsWith("/v2/verify/payment"))

        // Status 1 gives not valid and status 7 gives server error, each with an empty result when
        // verificationResult is null or absent. A body without a status gives internal error with
        // a null result. An HTTP error gives server error and a read error gives internal error,
        // both with a null result.
        mapOf(
            Response.ResponseResult("""{"status":1,"verificationResult":null}""") to DTDVerifyResponse(ReceiptNotValid, ""),
            Response.ResponseResult("""{"status":7}""") to DTDVerifyResponse(ReceiptServerError, ""),
            Response.ResponseResult("""{"verificationResult":"x"}""") to DTDVerifyResponse(ReceiptInternalError, null),
            Response.ResponseError(500, "boom") to DTDVerifyResponse(ReceiptServerError, null),
            Response.ResponseDataReadError("reset") to DTDVerifyResponse(ReceiptInternalError, null),
        ).forEach { (reply, expected) ->
            backend.reply = reply
            // The reply's toString is the assertion message, so a failure names the case.
            assertEquals(reply.toString(), expected, verify(state))
        }
    }
}
