package com.eltenix.analytics.internal.services

import com.eltenix.analytics.internal.domain.User
import com.eltenix.analytics.internal.domain.events.abTests.ExperimentMarker

/**
 * The experiment the user is involved in: the marker cached when an offer is accepted, stored for
 * the user when activated, and whether it was started in this run.
 */
internal interface IInvolvedExperimentsService {
    /**
     * Only the in-memory marker; tryLoadExperimentMarker also reads the stored one.
     */
    val cacheExperimentMarker: ExperimentMarker?

    fun cacheExperimentMarker(marker: ExperimentMarker?)

    /**
     * Stores the cached marker for the active user; nothing happens without one.
     */
    fun activateExperimentMarker()

    fun clearExperimentMarker()

    /**
     * The cached marker, else the active user's stored one, which is then cached.
     */
    fun tryLoadExperimentMarker(): ExperimentMarker?

    fun isMarkedExperimentFound(): Boolean

    fun isActiveExperimentStarted(): Boolean

    fun startActiveExperiment()

    fun stopActiveExperiment()

    fun isUserHasInvolvedGroup(user: User): Boolean
}
