/*
 * Forwards push token, receive and open calls to a delegate sink, each wrapped in a task on the
 * incoming queue. While delegate is null, the call only logs an uninitialized-SDK error and the
 * event is dropped.
 */
package com.eltenix.analytics.internal.modues.messaging

import com.eltenix.analytics.internal.logger.Logger
import com.eltenix.analytics.internal.queue.QueueManager

internal class PushEventDispatcher : PushEventSink {

    /**
     * This is read inside the queued task, so a delegate set before the task runs still gets the
     * event.
     */
    var delegate: PushEventSink? = null

    override fun sendPushToken(token: String, isTest: Boolean) {
        QueueManager.runIncoming {
            // The Elvis branch runs only when delegate is null, because the delegate call
            // otherwise yields a non-null Unit.
            delegate?.sendPushToken(token, isTest) ?: reportUninitialized("pushToken")
        }
    }

    override fun sendPushReceive(timestamp: Long, id: Int) {
        QueueManager.runIncoming {
            delegate?.sendPushReceive(timestamp, id) ?: reportUninitialized("pushReceive")
        }
    }

    override fun sendPushOpen(timestamp: Long, id: Int, action: String?) {
        QueueManager.runIncoming {
            delegate?.sendPushOpen(timestamp, id, action) ?: reportUninitialized("pushOpened")
        }
    }

    private fun reportUninitialized(method: String) {
        Logger.error("In the $method method an error has occurred: The SDK is not initialized yet!", null)
    }
}
