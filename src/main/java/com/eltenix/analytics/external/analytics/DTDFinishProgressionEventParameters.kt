package com.eltenix.analytics.external.analytics

/**
 * The outcome of a progression. A duration of zero or less is replaced by the time since its
 * start; spent and earned map a resource name to its amount.
 */
data class DTDFinishProgressionEventParameters(
    val successfulCompletion: Boolean,
    val duration: Int,
    val spent: Map<String, Long>,
    val earned: Map<String, Long>
)
