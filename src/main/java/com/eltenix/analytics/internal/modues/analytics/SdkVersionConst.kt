package com.eltenix.analytics.internal.modues.analytics

/**
 * The version of this SDK sent with each report.
 */
internal object SdkVersionConst {
    /**
     * A const val is inlined where it is used, so code reading it must be rebuilt after a change.
     */
    const val VALUE = "1.0.0"
}
