package com.eltenix.analytics.internal.modues.messaging

/**
 * The push calls of the app: a new token, a push received, a push opened (with the button's
 * action, if one was pressed).
 */
interface PushEventSink {
    fun sendPushToken(token: String, isTest: Boolean)

    fun sendPushReceive(timestamp: Long, id: Int)

    /**
     * A null action means no button was pressed.
     */
    fun sendPushOpen(timestamp: Long, id: Int, action: String?)
}
