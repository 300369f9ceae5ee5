/*
 * Runs ReportService.sendBufferedEvents over ServicesTestKit, with a FakeReportBackend that
 * records each sendReport call. Stored events of one user go out as a single message whose first
 * package holds them all, tagged with that user's id and the device id. Nothing goes out while
 * EventController has report sending stopped. Events added while tracking is off are not stored at
 * all.
 */
package com.eltenix.analytics.internal.services

import com.eltenix.analytics.internal.backend.repository.ReportResult
import com.eltenix.analytics.internal.domain.events.TrackingStatusEvent
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ReportServiceTest {

    @Test
    fun storedEventsGoInOneReportOfTheirUser() {
        // One queued Sent result per expected call; an extra call makes the fake's removeFirst
        // throw on the empty queue.
        val backend = FakeReportBackend(ReportResult.Sent)
        val kit = ServicesTestKit(backend.api)
        kit.userService.activateUser("player-1")
        kit.eventsService.addEvent(TrackingStatusEvent(true))
        kit.eventsService.addEvent(TrackingStatusEvent(false))

        kit.reportService.sendBufferedEvents()

        // The pair holds the third sendReport argument and the message; only the message is
        // checked.
        val (_, message) = backend.sent.single()
        val packageJson = JSONObject(message.data).getJSONArray("packages").getJSONObject(0)
        assertEquals(2, packageJson.getJSONArray("events").length())
        assertEquals("player-1", message.id.userId)
        assertEquals(kit.projectService.deviceIdentifiers.deviceIdentifier, message.id.deviceId)
    }

    @Test
    fun nothingIsSentWhileReportSendingIsStopped() {
        val backend = FakeReportBackend(ReportResult.Sent)
        val kit = ServicesTestKit(backend.api)
        kit.eventsService.addEvent(TrackingStatusEvent(true))
        // Stopping affects sending, not storing: the event stays and goes out once sending
        // restarts.
        kit.eventController.stopReportSending()

        kit.reportService.sendBufferedEvents()
        assertEquals(0, backend.sent.size)

        kit.eventController.startReportSending()
        kit.reportService.sendBufferedEvents()
        assertEquals(1, backend.sent.size)
    }

    @Test
    fun noEventIsStoredWhileTrackingIsOff() {
        // No results are queued, so any sendReport call here would make the fake throw.
        val backend = FakeReportBackend()
        val kit = ServicesTestKit(backend.api)
        kit.projectService.setTrackingAvailable(false)
        kit.eventsService.addEvent(TrackingStatusEvent(true))

        kit.reportService.sendBufferedEvents()

        assertEquals(0, backend.sent.size)
    }
}
