package com.eltenix.analytics.internal.managers

import com.eltenix.analytics.internal.domain.EventObject
import com.eltenix.analytics.internal.domain.events.abTests.ExperimentMarker

/**
 * Stands between added events and the reports: it hands each added event to [eventProvider],
 * holds back the event that started an experiment, pauses report sending while an offer is
 * awaited, and holds the marker of the active experiment.
 */
interface IEventController {
    var eventProvider: ((EventObject) -> Unit)?
    val experimentMarker: ExperimentMarker?

    fun setExperimentMarker(marker: ExperimentMarker?)

    /**
     * EventController holds one event, and freezing again replaces it.
     */
    fun freezeEvent(eventObject: EventObject)

    fun clearFreezedEvent()

    /**
     * In EventController, this flag only changes what isReportSendingEnable returns.
     */
    fun stopReportSending()

    fun startReportSending()

    fun isReportSendingEnable(): Boolean
}
