package com.eltenix.analytics.internal.domain.events.progressionEvent

/**
 * The progression the user has started; startTime is when it started (given again when a stored
 * location is restored) and gives the duration when the finish has none.
 */
data class ProgressionLocation(
    val name: String,
    val source: String?,
    val difficulty: Int?,
    val startTime: Long = System.currentTimeMillis()
)
