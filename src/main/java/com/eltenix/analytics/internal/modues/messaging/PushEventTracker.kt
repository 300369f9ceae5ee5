/*
 * Turns push token, receive and open calls into events. It adds them through the events service
 * and then asks the analytics proxy to send buffered events at once. Each event carries the
 * current session id only when the activity service reports a valid session, and null otherwise.
 */
package com.eltenix.analytics.internal.modues.messaging

import android.content.Context
import com.eltenix.analytics.internal.core.Core
import com.eltenix.analytics.internal.core.ServicesFactory
import com.eltenix.analytics.internal.domain.events.push.PushOpenEvent
import com.eltenix.analytics.internal.domain.events.push.PushReceiveEvent
import com.eltenix.analytics.internal.domain.events.push.PushTokenEvent

internal class PushEventTracker(services: ServicesFactory, context: Context) : PushEventSink {

    private val events = services.eventsService
    private val activity = services.activityService

    /**
     * Token events take the current wall-clock time. Receive and open events use the timestamp the
     * caller passes in.
     */
    override fun sendPushToken(token: String, isTest: Boolean) {
        events.addEvent(PushTokenEvent(
            "pt",
            System.currentTimeMillis(),
            activity.getSessionId().takeIf { activity.isValidSession },
            token,
            isTest,
        ))
        // Flushing after each add sends the push event without waiting for a later batch.
        Core.analyticsProxy.sendBufferedEvents()
    }

    override fun sendPushReceive(timestamp: Long, id: Int) {
        events.addEvent(PushReceiveEvent(
            "pr",
            timestamp,
            activity.getSessionId().takeIf { activity.isValidSession },
            id,
            null,
        ))
        Core.analyticsProxy.sendBufferedEvents()
    }

    override fun sendPushOpen(timestamp: Long, id: Int, action: String?) {
        events.addEvent(PushOpenEvent(
            "po",
            timestamp,
            activity.getSessionId().takeIf { activity.isValidSession },
            id,
            action,
            null,
        ))
        Core.analyticsProxy.sendBufferedEvents()
    }
}
