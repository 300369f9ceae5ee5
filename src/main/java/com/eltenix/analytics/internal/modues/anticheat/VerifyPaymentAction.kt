/*
 * Runs a receipt check as a no-argument function. If the anti-cheat state has no service, it logs
 * an error and gives the callback an internal-error response. Otherwise it packs the fields into a
 * Receipt and passes the service's status to the callback.
 */
package com.eltenix.analytics.internal.modues.anticheat

import com.eltenix.analytics.external.anticheat.DTDReceiptStatus
import com.eltenix.analytics.external.anticheat.DTDVerifyResponse
import com.eltenix.analytics.internal.logger.Logger

class VerifyPaymentAction(val antiCheat: AntiCheatState,val callback: (response: DTDVerifyResponse) -> Unit, val receipt: String, val signature: String, val publicKey: String) : () -> Unit {
    override fun invoke() {
        if (antiCheat.service == null) {
            Logger.error("In the verifyPayment method an error has occurred: The SDK is not initialized yet!", null)
            callback(DTDVerifyResponse(DTDReceiptStatus.ReceiptInternalError, null))
            return
        }
        // platform is left at its default, so every receipt built here is tagged android.
        val receiptData = Receipt(receipt = receipt, signature = signature, publicKey = publicKey)
        antiCheat.service?.let { callback(it.receiveReceiptStatus(receiptData)) }
    }
}
