/*
 * Holds the experiment marker in a memory cache and, once activated, in shared preferences under
 * keys made of a prefix and the active user's row id. Caching alone does not store anything.
 * Activation writes the cached marker, clearing wipes both the cache and the active user's keys,
 * and loading falls back from the cache to the stored keys. The started flag lives only in memory,
 * and both fields are volatile so other threads see the latest write.
 */
package com.eltenix.analytics.internal.services

import android.content.SharedPreferences
import com.eltenix.analytics.internal.domain.User
import com.eltenix.analytics.internal.domain.events.abTests.ExperimentMarker

/**
 * The marker is stored per user (by the user's row id) in the A/B preferences once activated.
 */
internal class InvolvedExperimentsService(
    private val prefs: SharedPreferences,
    private val userService: IUserService
) : IInvolvedExperimentsService {
    @Volatile
    private var cache: ExperimentMarker? = null

    @Volatile
    private var activeStarted = false

    override val cacheExperimentMarker: ExperimentMarker?
        get() = cache

    override fun cacheExperimentMarker(marker: ExperimentMarker?) {
        cache = marker
    }

    override fun activateExperimentMarker() {
        // Without a cached marker nothing is written.
        val marker = cache ?: return
        val user = userService.activeUser.idKey
        // For a user with row id 7 the keys are markerId_7 and markerGroup_7.
        prefs.edit().putLong(MARKER_ID + user, marker.id).putString(MARKER_GROUP + user, marker.group).apply()
    }

    /**
     * No marker means no active experiment either.
     */
    override fun clearExperimentMarker() {
        cache = null
        activeStarted = false
        // Only the active user's keys are removed; other users keep their stored markers.
        val user = userService.activeUser.idKey
        prefs.edit().remove(MARKER_ID + user).remove(MARKER_GROUP + user).apply()
    }

    /**
     * A filled cache is returned as it is; only an empty cache reads the active user's stored
     * marker and keeps it.
     */
    override fun tryLoadExperimentMarker(): ExperimentMarker? =
        cache ?: load(userService.activeUser)?.also { cache = it }

    override fun isMarkedExperimentFound(): Boolean = tryLoadExperimentMarker() != null

    override fun isActiveExperimentStarted(): Boolean = activeStarted

    override fun startActiveExperiment() {
        activeStarted = true
    }

    override fun stopActiveExperiment() {
        activeStarted = false
    }

    /**
     * Reads the stored keys only, never the cache.
     */
    override fun isUserHasInvolvedGroup(user: User): Boolean = load(user) != null

    private fun load(user: User): ExperimentMarker? {
        // The group key decides whether a marker exists; a present group with a missing id reads
        // the id as 0.
        val group = prefs.getString(MARKER_GROUP + user.idKey, null) ?: return null
        return ExperimentMarker(prefs.getLong(MARKER_ID + user.idKey, 0L), group)
    }

    companion object {
        /** Key prefixes, followed by the user's row id. */
        const val MARKER_ID = "markerId_"
        const val MARKER_GROUP = "markerGroup_"
    }
}
