package com.eltenix.analytics.internal.services

/**
 * The foreground activity of the app and the session of the active user.
 */
internal interface IActivityService {
    /**
     * True between startActivity and stopActivity.
     */
    val isActive: Boolean

    /**
     * The session is still valid: the app is in the foreground, or left it less than the session
     * timeout ago.
     */
    val isValidSession: Boolean

    /**
     * Marks the app active; true when a new session started (none yet, or the app was in the
     * background longer than the session timeout).
     */
    fun startActivity(): Boolean

    /**
     * Marks the app inactive; the length of this activity in seconds, null when it was not active.
     */
    fun stopActivity(): Long?

    fun getSessionId(): Long?

    /**
     * Records now as the last time the session was seen, so a later start can tell the timeout.
     */
    fun updateLastBackgroundTime()
}
