package com.eltenix.analytics.internal.services

import android.content.Context
import com.eltenix.analytics.internal.validator.Validator

/**
 * The session of the app, kept in the "eltenix_activity" preferences: its id is the time it
 * started, and its last activity time is when it was last seen in the foreground. The session
 * belongs to the user active when it was last seen, and its id is marked on that user's row.
 * [clock] gives the time in milliseconds.
 */
internal class ActivityService(
    context: Context,
    private val userService: IUserService,
    private val clock: () -> Long = System::currentTimeMillis
) : IActivityService {
    private val prefs = context.getSharedPreferences("eltenix_activity", Context.MODE_PRIVATE)

    override var isActive: Boolean = false
        private set

    private var activityStart = 0L

    /**
     * While active the timeout is not checked, because the last activity time is written only at
     * start and stop.
     */
    override val isValidSession: Boolean
        get() = getSessionId() != null && (isActive || !isTimedOut())

    /**
     * A session starts anew when the active user is not the one the session was last seen
     * with, i.e. the user changed between stopActivity and startActivity.
     */
    override fun startActivity(): Boolean {
        val now = clock()
        isActive = true
        // Kept in memory only, so stopActivity measures from the latest startActivity of this run.
        activityStart = now
        val newSession = getSessionId() == null || isTimedOut() ||
            prefs.getLong(SESSION_USER, -1L) != userService.activeUser.idKey
        if (newSession) {
            // The start time is the session id, so two sessions started in the same millisecond
            // would share one id.
            prefs.edit().putLong(SESSION_ID, now).apply()
            // The current balance is sent once a session.
            userService.changeCurBalanceSentMark(false)
        }
        // Runs after the id is written, so the active user's row gets the new id and SESSION_USER
        // names this user.
        updateLastBackgroundTime()
        return newSession
    }

    override fun stopActivity(): Long? {
        if (!isActive) return null
        isActive = false
        updateLastBackgroundTime()
        // Whole seconds, truncated: 2999 ms gives 2.
        return (clock() - activityStart) / 1000
    }

    /**
     * -1 marks that no session was ever started.
     */
    override fun getSessionId(): Long? = prefs.getLong(SESSION_ID, -1L).takeIf { it != -1L }

    override fun updateLastBackgroundTime() {
        val user = userService.activeUser
        prefs.edit().putLong(LAST_ACTIVITY, clock()).putLong(SESSION_USER, user.idKey).apply()
        if (user.sessionId != getSessionId()) {
            user.sessionId = getSessionId()
            userService.saveUser(user)
        }
    }

    private fun isTimedOut(): Boolean =
        clock() - prefs.getLong(LAST_ACTIVITY, 0L) > Validator.config.sessionTimeout

    private companion object {
        const val SESSION_ID = "sessionId"
        const val LAST_ACTIVITY = "lastActivityTime"
        const val SESSION_USER = "sessionUser"
    }
}
