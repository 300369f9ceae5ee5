package com.eltenix.analytics.internal.services

import com.eltenix.analytics.internal.backend.repository.UserData
import com.eltenix.analytics.internal.domain.EventObject
import com.eltenix.analytics.internal.domain.events.abTests.AudienceContext
import com.eltenix.analytics.internal.domain.events.abTests.ConditionType
import com.eltenix.analytics.internal.domain.events.abTests.Experiment
import com.eltenix.analytics.internal.domain.events.people.PropertiesEvent
import org.json.JSONObject

/**
 * Matches the experiments state of [remoteConfig]: an experiment is in the audience when each of
 * its audience conditions matches one of the sources (the audience context, the people
 * properties "pl" event, the last backend user data under [USER_DATA_CODE]); it is suitable for an
 * event when it is in the audience, not processed, and either has no event conditions or has some
 * for this event's code and all of those match. Marks are kept in memory for the run.
 */
internal class SuitableExperimentsService(private val remoteConfig: AbTestRemoteConfigService) : ISuitableExperimentsService {
    /**
     * Keeps the order in which ids were added.
     */
    private val suitable = mutableListOf<Long>()
    private val processed = mutableSetOf<Long>()
    private val audience = mutableSetOf<Long>()
    private var userData: UserData? = null

    /**
     * The experiments asked for that are still in the state (not refused, not dropped).
     */
    override val suitableExperiments: List<Long>
        get() = suitable.filter { id -> remoteConfig.experimentsState.any { it.experimentId == id } }

    override fun addSuitableExperiments(experiments: List<Long>) {
        // Ids already in the list are not added again: [1] plus [1, 2] gives [1, 2].
        suitable.addAll(experiments - suitable.toSet())
    }

    override fun markAsProcessed(experiments: List<Long>) {
        processed.addAll(experiments)
        // A processed id leaves the suitable list and is kept out of searches until
        // clearTemporaryProcessedExperiments.
        suitable.removeAll(experiments)
    }

    override fun removeAudienceCheckMarks() {
        // Only the audience marks go. The suitable and processed ids stay, unlike
        // resetAudienceState.
        audience.clear()
    }

    override fun searchSuitableExperiments(eventObject: EventObject?): List<Long> =
        remoteConfig.experimentsState
            .filter { it.experimentId in audience && it.experimentId !in processed && matchesEvent(it, eventObject) }
            .map { it.experimentId }

    override fun updateActiveAudienceState(audienceContext: AudienceContext, propertiesEvent: PropertiesEvent, userData: UserData?) {
        // A null argument keeps the user data from the last call.
        userData?.let { this.userData = it }
        val sources = listOfNotNull(
            audienceContext.toEventObject(),
            EventObject(propertiesEvent.code, JSONObject(propertiesEvent.json)),
            this.userData?.let { EventObject(USER_DATA_CODE, it.toJson()) }
        )
        // Ids are only ever added here. An experiment that stops matching stays in the audience
        // until the marks are cleared. One with no audience conditions always matches.
        remoteConfig.experimentsState
            .filter { experiment ->
                experiment.conditions.filter { it.type == ConditionType.Audience }
                    .all { condition -> sources.any { condition.matches(it) } }
            }
            .mapTo(audience) { it.experimentId }
    }

    override fun clearTemporaryProcessedExperiments() {
        processed.clear()
    }

    override fun resetAudienceState() {
        audience.clear()
        suitable.clear()
        userData = null
    }

    /**
     * With conditions for codes "a" and "b", an event "a" is checked only against the "a"
     * conditions. An event "c" does not match.
     */
    private fun matchesEvent(experiment: Experiment, eventObject: EventObject?): Boolean {
        val eventConditions = experiment.conditions.filter { it.type == ConditionType.Event }
        if (eventConditions.isEmpty()) return true
        val own = eventConditions.filter { it.code == eventObject?.code }
        return own.isNotEmpty() && own.all { it.matches(eventObject!!) }
    }

    /**
     * putOpt skips null values, so an absent field is a missing key, not a JSON null.
     */
    private fun UserData.toJson() = JSONObject().apply {
        putOpt("created", created)
        putOpt("isNewUser", isNewUser)
        putOpt("firstVersion", firstVersion)
        putOpt("payingCapacity", payingCapacity)
        putOpt("paymentsCount", paymentsCount)
        putOpt("paymentsSum", paymentsSum)
        putOpt("subscriptionPaymentsCount", subscriptionPaymentsCount)
        putOpt("subscriptionPaymentsSum", subscriptionPaymentsSum)
        putOpt("subscriptionStatus", subscriptionStatus)
        putOpt("channel", channel)
        putOpt("campaign", campaign)
    }

    companion object {
        /**
         * Audience conditions reach the backend user data through this code.
         */
        const val USER_DATA_CODE = "userData"
    }
}
