package com.eltenix.analytics.internal.core

import android.os.Looper
import com.eltenix.analytics.external.abtest.DTDRemoteConfigListener
import com.eltenix.analytics.internal.queue.QueueManager
import com.eltenix.analytics.stubs.BackendStandIn
import com.eltenix.analytics.stubs.PlayStoreReferrerStandIn
import org.json.JSONObject
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * The host app of a start test: the backend stand-in, the app's install record (from the Play
 * Store stand-in when a referrer is given) and the SDK initialized as an app does it.
 */
internal object SdkHost {
    fun start(
        backend: BackendStandIn = BackendStandIn(),
        referrer: String? = null,
        listener: DTDRemoteConfigListener? = null
    ): BackendStandIn {
        backend.start()
        val app = RuntimeEnvironment.getApplication()
        if (referrer != null) {
            PlayStoreReferrerStandIn.install(app, referrer)
        } else {
            // Without a referrer, the install source is still the Play Store package, so start
            // runs as it would for a store install.
            shadowOf(app.packageManager).setInstallSourceInfo(app.packageName, "com.android.vending", "com.android.vending")
        }
        Core.initialize(app, "app-1", listener, configHoldUpTime = 5.0, activationHoldUpTime = 5.0)
        drain()
        return backend
    }

    /** Runs what the incoming queue and the main looper hold until both are idle. */
    fun drain() {
        // Three rounds, since queue work may post to the main looper and back; each round waits up
        // to 10 s for the marker task, and a timeout is not reported.
        repeat(3) {
            val done = CountDownLatch(1)
            QueueManager.runIncoming { done.countDown() }
            done.await(10, TimeUnit.SECONDS)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    /** Every event the stand-in received, in the order received. */
    fun events(backend: BackendStandIn): List<JSONObject> = backend.reports.flatMap { report ->
        val packages = report.json.getJSONArray("packages")
        (0 until packages.length()).flatMap { p ->
            val events = packages.getJSONObject(p).optJSONArray("events")
            (0 until (events?.length() ?: 0)).map { events!!.getJSONObject(it) }
        }
    }

    fun codes(backend: BackendStandIn) = events(backend).map { it.getString("code") }
}
