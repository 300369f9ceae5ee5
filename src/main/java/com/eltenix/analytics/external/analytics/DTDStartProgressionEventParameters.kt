package com.eltenix.analytics.external.analytics

/**
 * Where a progression was started from and how hard it is; both optional.
 */
data class DTDStartProgressionEventParameters(
    val source: String? = null,
    val difficulty: Int? = null
)
