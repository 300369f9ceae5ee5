package com.eltenix.analytics.internal.managers

import com.eltenix.analytics.internal.domain.EventObject
import com.eltenix.analytics.internal.domain.events.abTests.ExperimentMarker

/**
 * The one [IEventController]: the A/B module and the event and report services share it.
 */
internal class EventController : IEventController {
    /**
     * Volatile so a provider set on one thread is seen by the thread that reads it.
     */
    @Volatile
    override var eventProvider: ((EventObject) -> Unit)? = null

    @Volatile
    private var marker: ExperimentMarker? = null

    override val experimentMarker: ExperimentMarker?
        get() = marker

    /**
     * The event that started the experiment now awaiting its offer, null when none.
     */
    @Volatile
    var frozenEvent: EventObject? = null
        private set

    /**
     * Sending starts enabled, and only stopReportSending turns it off.
     */
    @Volatile
    private var reportSending = true

    /**
     * Each setter here is a single volatile write. A read followed by a write across two calls is
     * not atomic.
     */
    override fun setExperimentMarker(marker: ExperimentMarker?) {
        this.marker = marker
    }

    /**
     * Only one event is held, so a second freeze replaces the first.
     */
    override fun freezeEvent(eventObject: EventObject) {
        frozenEvent = eventObject
    }

    /**
     * This only forgets the held event. Nothing here sends it.
     */
    override fun clearFreezedEvent() {
        frozenEvent = null
    }

    override fun stopReportSending() {
        reportSending = false
    }

    override fun startReportSending() {
        reportSending = true
    }

    override fun isReportSendingEnable(): Boolean = reportSending
}
