package com.eltenix.analytics.internal.services

import android.content.SharedPreferences
import com.eltenix.analytics.internal.backend.repository.RemoteConfig
import com.eltenix.analytics.internal.backend.repository.UserProperties
import com.eltenix.analytics.internal.domain.events.abTests.Experiment
import com.eltenix.analytics.internal.storage.sqlite.DbTable

/**
 * Experiments are rows of [experiments]; the project version, the country and each user's refused
 * experiments (by the user's row id) are kept in the A/B preferences, which the involved
 * experiments service shares for its markers.
 */
internal class AbTestRemoteConfigService(
    private val experiments: DbTable<Experiment>,
    private val prefs: SharedPreferences,
    private val userService: IUserService
) : IAbTestRemoteConfigService {
    /**
     * Gets the experiments dropped by applyExperiments; while it is null, their refusals and
     * markers stay in place.
     */
    override var inactiveExperimentsHandler: ((List<Experiment>) -> Unit)? = null

    /**
     * The stored experiments that the active user has not refused, as of [createExperimentState].
     */
    @Volatile
    var experimentsState: List<Experiment> = emptyList()
        /**
         * Changed only by createExperimentState, markAsRefused and deleteInactiveExperimentsState.
         */
        private set

    override val userProperties: UserProperties?
        get() = prefs.getString(COUNTRY, null)?.let { UserProperties(it) }

    override val abTestsProjectVersion: Long?
        get() = if (prefs.contains(PROJECT_VERSION)) prefs.getLong(PROJECT_VERSION, 0L) else null

    /**
     * Drops the experiments whose completion date (ms, 0 for none) has passed, with their state.
     */
    override fun deleteExpiredExperiments() {
        val now = System.currentTimeMillis()
        // The range skips 0, which means no date, and excludes now itself. With now = 1000, a date
        // of 999 has expired but 1000 has not.
        val expired = experiments.selectAll().filter { it.completionDate in 1 until now }
        expired.forEach { experiments.delete(it) }
        deleteInactiveExperimentsState(expired)
    }

    override fun markAsRefused(experiments: List<Long>) {
        // Refusals are kept per user by appending the user's idKey to the prefix.
        val key = REFUSED + userService.activeUser.idKey
        // Refusals are stored as a string set, so refusing the same experiment twice keeps one
        // entry.
        prefs.edit().putStringSet(key, refused(key) + experiments.map { it.toString() }).apply()
        experimentsState = experimentsState.filter { it.experimentId !in experiments }
    }

    /**
     * Forgets the listed experiments in every user's refusals and markers and in the state.
     */
    override fun deleteInactiveExperimentsState(inactiveExperiments: List<Experiment>) {
        if (inactiveExperiments.isEmpty()) return
        val ids = inactiveExperiments.map { it.experimentId }
        val editor = prefs.edit()
        // prefs.all is read while the editor only collects changes, so removing keys does not
        // disturb the loop.
        prefs.all.forEach { (key, value) ->
            if (key.startsWith(REFUSED)) {
                editor.putStringSet(key, refused(key) - ids.map { it.toString() }.toSet())
            } else if (key.startsWith(InvolvedExperimentsService.MARKER_ID) && value in ids) {
                // The group key shares the suffix that follows MARKER_ID, so both halves of a
                // marker go together.
                editor.remove(key).remove(InvolvedExperimentsService.MARKER_GROUP + key.removePrefix(InvolvedExperimentsService.MARKER_ID))
            }
        }
        // One apply writes all the removals at once.
        editor.apply()
        experimentsState = experimentsState.filter { it.experimentId !in ids }
    }

    override fun applyRemoteConfig(config: RemoteConfig) {
        // putString with null removes the country, so userProperties then reads null.
        prefs.edit().putLong(PROJECT_VERSION, config.projectVersion)
            .putString(COUNTRY, config.userProperties?.country).apply()
    }

    /**
     * Replaces the stored experiments; the ones no longer listed go to [inactiveExperimentsHandler].
     */
    override fun applyExperiments(experiments: List<Experiment>) {
        val ids = experiments.map { it.experimentId }
        // Read before deleteAll, since the old rows are gone afterwards.
        val inactive = this.experiments.selectAll().filter { it.experimentId !in ids }
        this.experiments.deleteAll()
        experiments.forEach { this.experiments.insert(it) }
        inactiveExperimentsHandler?.invoke(inactive)
    }

    override fun createExperimentState() {
        val refused = refused(REFUSED + userService.activeUser.idKey)
        // Call after a user switch, because the refusals are read for the user active at that
        // moment.
        experimentsState = experiments.selectAll().filter { it.experimentId.toString() !in refused }
    }

    /**
     * A copy, because SharedPreferences does not allow changes to the set it returns.
     */
    private fun refused(key: String): Set<String> = prefs.getStringSet(key, null).orEmpty().toSet()

    private companion object {
        const val PROJECT_VERSION = "projectVersion"
        const val COUNTRY = "country"
        const val REFUSED = "refused_"
    }
}
