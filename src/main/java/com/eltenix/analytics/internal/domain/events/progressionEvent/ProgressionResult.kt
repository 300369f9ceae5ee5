package com.eltenix.analytics.internal.domain.events.progressionEvent

/**
 * How a progression ended; duration in whole seconds, null when zero.
 */
internal data class ProgressionResult(
    val success: Boolean,
    val duration: Int?,
    val difficulty: Int?,
    val source: String?
)
