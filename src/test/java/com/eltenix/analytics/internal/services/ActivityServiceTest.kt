/*
 * Drives ActivityService with a clock the test moves by hand, to check when a session continues,
 * when a new one starts and how a user change affects it. A new session's id is the clock reading
 * at its start. A session continues when the gap since the last stop is at most the configured
 * timeout.
 */
package com.eltenix.analytics.internal.services

import com.eltenix.analytics.internal.validator.Validator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ActivityServiceTest {
    private var now = 1_000_000L
    private val kit = ServicesTestKit(FakeReportBackend().api)
    /**
     * The lambda reads now on every call, so advancing now moves the service's clock.
     */
    private val activity = ActivityService(kit.context, kit.userService) { now }
    private val timeout = Validator.config.sessionTimeout

    @Test
    fun sessionGoesOnWithinTheTimeoutAndRestartsAfterIt() {
        assertTrue(activity.startActivity())
        val first = activity.getSessionId()
        now += 90_000
        // 90,000 ms of activity is reported as 90, so session lengths come back in seconds.
        assertEquals(90L, activity.stopActivity())

        // A gap of exactly the timeout keeps the session: startActivity returns false and the id
        // is unchanged.
        now += timeout
        assertFalse(activity.startActivity())
        assertEquals(first, activity.getSessionId())
        activity.stopActivity()

        // One millisecond more ends the session, and the restarted session takes the current time
        // as its id.
        now += timeout + 1
        assertFalse(activity.isValidSession)
        assertTrue(activity.startActivity())
        assertEquals(now, activity.getSessionId())
    }

    @Test
    fun stopWithoutStartGivesNoLength() {
        assertNull(activity.stopActivity())
    }

    @Test
    fun aUserChangedInTheBackgroundStartsANewSession() {
        activity.startActivity()
        val first = activity.getSessionId()
        // Switching user while active leaves the session id alone.
        kit.userService.activateUser("player-2")
        assertEquals(first, activity.getSessionId())
        activity.stopActivity()

        now += 1_000
        // Switching user while stopped makes the next start open a new session, even after a short
        // gap. The earlier session id stays recorded on player-2.
        kit.userService.activateUser("player-3")
        assertTrue(activity.startActivity())
        assertEquals(now, activity.getSessionId())
        assertEquals(first, kit.userService.allUsers.first { it.userId == "player-2" }.sessionId)
    }
}
