package com.eltenix.analytics.internal.modues.anticheat

/**
 * Holds the verification service; it stays null until the SDK is started, and VerifyPaymentAction
 * answers ReceiptInternalError while it is.
 */
class AntiCheatState {
    /**
     * Volatile, so a service set on one thread is seen by readers on another.
     */
    @Volatile
    var service: AntiCheatService? = null
}
