package com.eltenix.analytics.internal.validator

/**
 * An ad impression: the ad network, its revenue and, when known, the placement and ad unit.
 */
data class ValidateAdImpressionData(
    val network: String,
    val revenue: Double,
    val placement: String?,
    val unit: String?
)
