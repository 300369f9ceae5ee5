package com.eltenix.analytics.examples

import android.app.Activity
import android.os.Looper
import com.eltenix.analytics.external.analytics.DTDAccrualType
import com.eltenix.analytics.internal.core.Core
import com.eltenix.analytics.internal.domain.events.ResourcesEvent
import com.eltenix.analytics.stubs.BackendStandIn
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * An app's use of the SDK, under Robolectric as the Android host: the backend stand-in on
 * loopback, the SDK started against it, a few calls from a foreground activity, then the app
 * goes to the background and the reports that the stand-in received are printed.
 * Run: mvn test -Dtest=AnalyticsExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner::class)
class AnalyticsExample {

    /** Waits until the SDK has run every call made so far. */
    private fun settle() {
        // Two rounds: idling the main looper can post more work onto the queue, which the second
        // round then waits for.
        repeat(2) {
            val done = CountDownLatch(1)
            Core.analytics { done.countDown() }
            // A timeout is not reported; the example simply goes on after ten seconds.
            done.await(10, TimeUnit.SECONDS)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    @Test
    fun run() {
        val backend = BackendStandIn().start()
        val app = RuntimeEnvironment.getApplication()
        // The host's own record of where the app was installed from, as a device has it.
        shadowOf(app.packageManager).setInstallSourceInfo(app.packageName, "com.android.vending", "com.android.vending")

        Core.initialize(app, "example-app")
        // setup() starts the activity, so the foreground count goes from 0 to 1 and startActivity
        // is queued.
        val activity = Robolectric.buildActivity(Activity::class.java).setup()
        Core.analytics {
            it.setUserLevel(1)
            it.sendCustomEvent("level_started", mapOf("map" to "forest"))
            it.addCurrencyAccrualEvent("gold", 50, "quest", DTDAccrualType.Earned)
            it.sendLevelUp(2, ResourcesEvent(mapOf("gold" to 50L)))
        }
        settle()
        Thread.sleep(1000)
        // Stopping the only activity brings the count to 0, which queues stopActivity; settle
        // waits for it before the reports are read.
        activity.stop()
        settle()

        for (report in backend.reports) {
            // The default user sends no UserId header.
            println("Report for user ${report.headers["UserId"] ?: "(default)"} device ${report.headers["DeviceId"]}:")
            val packages = report.json.getJSONArray("packages")
            for (p in 0 until packages.length()) {
                val events = packages.getJSONObject(p).getJSONArray("events")
                for (e in 0 until events.length()) println("  ${events.getJSONObject(e)}")
            }
        }
        backend.stop()
    }
}
