package com.eltenix.analytics.internal.platform

/**
 * The Huawei advertising id lookup; tokenId is null and exceptionMessage says why when it failed.
 */
internal data class HuaweiTokenData(
    val tokenId: String?,
    val isLimitAdTrackingEnabled: Boolean,
    val exceptionMessage: String?
)
