package com.eltenix.analytics.internal.platform

/**
 * The advertising id lookup: the id with its limit flag, or why it failed.
 */
internal sealed class AdvertisingIdResult {
    data class AdvertisingId(val token: String, val isLimitAdTrackingEnabled: Boolean) : AdvertisingIdResult()
    /**
     * Holds only the failure text, with no id or limit flag.
     */
    data class ExceptionData(val message: String) : AdvertisingIdResult()
}
