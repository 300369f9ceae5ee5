package com.eltenix.analytics.internal.services

import com.eltenix.analytics.internal.domain.events.abTests.Experiment
import com.eltenix.analytics.internal.domain.events.abTests.ExperimentMarker
import com.eltenix.analytics.internal.storage.EventParam
import com.eltenix.analytics.internal.storage.sqlite.DbTable
import com.eltenix.analytics.internal.storage.sqlite.SqlValue

/**
 * Reads the group's values from the stored experiment; they stay in memory and are put in again
 * from the stored marker on the next run.
 */
internal class UserConfigService(private val experiments: DbTable<Experiment>) : IUserConfigService {
    /**
     * Readers on other threads see the latest map.
     */
    @Volatile
    override var userConfig: Map<String, Any> = emptyMap()
        private set

    override fun toRemoteConfigParameters(marker: ExperimentMarker): Boolean {
        val experiment = experiments.select(listOf(EventParam("experimentId", SqlValue.SqlLong(marker.id)))).firstOrNull()
        // Parameters without a value for the marker's group are left out. With a{g1: 1} and b{g2:
        // 2}, group g1 gives {a: 1}.
        val values = experiment?.parameters.orEmpty()
            .mapNotNull { parameter -> parameter.values[marker.group]?.let { parameter.key to it } }
            .toMap()
        // With no experiment or no values, the previous config stays and false is returned.
        if (values.isEmpty()) return false
        // The map is replaced whole, not merged.
        userConfig = values
        return true
    }

    override fun clearRemoteConfigParameters() {
        userConfig = emptyMap()
    }
}
