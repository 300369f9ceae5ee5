package com.eltenix.analytics.internal.domain.events.abTests

/**
 * The experiment and group that the user is involved in.
 */
data class ExperimentMarker(val id: Long, val group: String)
