package com.eltenix.analytics.internal.domain.events.abTests

/**
 * The ids of the experiments that an offer was asked for.
 */
internal data class SuitableExperiments(val experiments: List<Long>)
