package com.eltenix.analytics.internal.services

import com.eltenix.analytics.internal.backend.repository.RemoteConfig
import com.eltenix.analytics.internal.backend.repository.UserProperties
import com.eltenix.analytics.internal.domain.events.abTests.Experiment

/**
 * The stored remote config: its experiments, the project's A/B version, the user's properties,
 * and the experiments state of the active user (the stored experiments that user has not refused).
 */
internal interface IAbTestRemoteConfigService {
    /**
     * Called with the stored experiments that a new config no longer lists; set by Core.
     */
    var inactiveExperimentsHandler: ((List<Experiment>) -> Unit)?

    val userProperties: UserProperties?

    val abTestsProjectVersion: Long?

    fun deleteExpiredExperiments()

    /**
     * Refused experiments drop out of the active user's experiments state.
     */
    fun markAsRefused(experiments: List<Long>)

    fun deleteInactiveExperimentsState(inactiveExperiments: List<Experiment>)

    /**
     * Stored experiments the new config no longer lists go to inactiveExperimentsHandler.
     */
    fun applyRemoteConfig(config: RemoteConfig)

    fun applyExperiments(experiments: List<Experiment>)

    /**
     * Built from the stored experiments the active user has not refused.
     */
    fun createExperimentState()
}
