package com.eltenix.analytics.internal.services

import com.eltenix.analytics.internal.domain.events.abTests.ExperimentMarker

/**
 * The remote config the app reads: the parameter values of the involved group.
 */
internal interface IUserConfigService {
    /**
     * Parameter name to value.
     */
    val userConfig: Map<String, Any>

    /**
     * Puts the group's values in [userConfig]; false when the experiment or the group has none.
     */
    fun toRemoteConfigParameters(marker: ExperimentMarker): Boolean

    fun clearRemoteConfigParameters()
}
