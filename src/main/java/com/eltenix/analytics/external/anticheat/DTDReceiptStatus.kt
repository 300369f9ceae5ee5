package com.eltenix.analytics.external.anticheat

/**
 * The outcome of a receipt verification, as given to the app's callback.
 */
enum class DTDReceiptStatus {
    /** The backend checked the signature and it matches. */
    ReceiptValid,
    /** The backend checked the signature and it does not match. */
    ReceiptNotValid,
    /** The backend answered with an error or an unknown status. */
    ReceiptServerError,
    /** The SDK could not make the request (not started, bad reply, no connection). */
    ReceiptInternalError,
}
