package com.eltenix.analytics.internal.services

import com.eltenix.analytics.internal.backend.repository.UserData
import com.eltenix.analytics.internal.domain.EventObject
import com.eltenix.analytics.internal.domain.events.abTests.AudienceContext
import com.eltenix.analytics.internal.domain.events.people.PropertiesEvent

/**
 * Which experiments the user is in the audience of, which an event starts, and which an offer is
 * being asked for.
 */
internal interface ISuitableExperimentsService {
    /**
     * Experiment ids.
     */
    val suitableExperiments: List<Long>

    fun addSuitableExperiments(experiments: List<Long>)

    /**
     * Leaves these experiments out of the search until [clearTemporaryProcessedExperiments].
     */
    fun markAsProcessed(experiments: List<Long>)

    fun removeAudienceCheckMarks()

    fun searchSuitableExperiments(eventObject: EventObject?): List<Long>

    fun updateActiveAudienceState(audienceContext: AudienceContext, propertiesEvent: PropertiesEvent, userData: UserData?)

    /**
     * Ends markAsProcessed, so those experiments are searched again.
     */
    fun clearTemporaryProcessedExperiments()

    fun resetAudienceState()
}
