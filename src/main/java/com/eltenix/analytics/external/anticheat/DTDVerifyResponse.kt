package com.eltenix.analytics.external.anticheat

/**
 * The answer to a receipt verification; verificationResult is the backend's text, null when the
 * backend gave none.
 */
data class DTDVerifyResponse(val status: DTDReceiptStatus, val verificationResult: String?)
