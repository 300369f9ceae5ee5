/*
 * Follows one SDK session through a failed report, user id changes and turning tracking off. A 500
 * on the report path keeps the "offline" event out of the received reports; once the errors are
 * cleared, the next flush sends it ahead of "online". The test then checks that the UserId header
 * follows changeUserId and replaceUserId, that the getters return the stored level and the served
 * paramsCount, and that disabling tracking sends a "ts" event with trackingAllowed false.
 */
package com.eltenix.analytics.internal.core

import android.app.Activity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import com.eltenix.analytics.stubs.BackendStandIn

@RunWith(RobolectricTestRunner::class)
class UsersAndReportsTest {

    @Test
    fun failedReportGoesLaterUsersAreIdentifiedAndTrackingTurnsOff() {
        // paramsCount 7 from this served config is read back later through getParamsCount.
        val backend = SdkHost.start(BackendStandIn().apply { config = """{"paramsCount":7}""" })
        Robolectric.buildActivity(Activity::class.java).setup()
        var identified = 0L
        Core.setIdentifiersUpdateListener { identified = it }
        // Only the report path fails, so the other endpoints keep answering.
        backend.errors["/v2/analytics/report"] = 500
        Core.analytics {
            it.sendCustomEvent("offline", emptyMap())
            it.sendBufferedEvents()
        }
        SdkHost.drain()
        assertFalse("ce" in SdkHost.codes(backend))
        backend.errors.clear()
        Core.analytics {
            it.sendBufferedEvents()
            it.changeUserId("bob")
            it.setUserLevel(4)
            it.sendCustomEvent("online", emptyMap())
            it.sendBufferedEvents()
        }
        SdkHost.drain()
        val names = SdkHost.events(backend).filter { it.getString("code") == "ce" }.map { it.getString("name") }
        // The event from the failed report was kept and sent first, ahead of the newer one.
        assertEquals(listOf("offline", "online"), names)
        assertEquals("bob", backend.reports.last().headers["UserId"])
        // The listener receives a positive identifier once the user has been identified.
        assertTrue(identified > 0)
        var userId: String? = null
        var level = 0
        var paramsCount = 0
        Core.analytics {
            it.replaceUserId("bob", "carol")
            it.getActiveUserId { id -> userId = id }
            it.getUserLevel { l -> level = l }
            paramsCount = it.getParamsCount()
            it.sendCustomEvent("renamed", emptyMap())
            it.sendBufferedEvents()
        }
        SdkHost.drain()
        assertEquals("carol", userId)
        assertEquals(4, level)
        assertEquals(7, paramsCount)
        assertEquals("carol", backend.reports.last().headers["UserId"])
        Core.analytics { it.setTrackingEnabled(false) }
        SdkHost.drain()
        // The last "ts" event is taken, since tracking state may have been reported earlier in the
        // session.
        assertFalse(SdkHost.events(backend).last { it.getString("code") == "ts" }.getBoolean("trackingAllowed"))
        backend.stop()
    }
}
