package com.eltenix.analytics.internal.modues.anticheat

import com.eltenix.analytics.external.anticheat.DTDVerifyResponse
import com.eltenix.analytics.internal.backend.Identifiers
import com.eltenix.analytics.internal.backend.repository.BackendApi
import com.eltenix.analytics.internal.backend.repository.BackendMessage
import org.json.JSONObject

/**
 * Posts a receipt to the backend for verification; the identifiers are read at each call, so the
 * active user of that moment is sent.
 */
class AntiCheatService(
    private val backendApi: BackendApi,
    private val appId: String,
    private val identifiers: () -> Identifiers,
) {
    /**
     * The request runs on the caller's thread and the call returns what verifyPayment answers.
     */
    fun receiveReceiptStatus(receipt: Receipt): DTDVerifyResponse {
        // Each key is new on a fresh object, so accumulate stores a single value rather than an
        // array.
        val json = JSONObject().apply {
            accumulate("platform", receipt.platform)
            accumulate("receipt", receipt.receipt)
            accumulate("signature", receipt.signature)
            accumulate("publicKey", receipt.publicKey)
        }.toString()
        return backendApi.verifyPayment(appId, BackendMessage(json, identifiers()))
    }
}
