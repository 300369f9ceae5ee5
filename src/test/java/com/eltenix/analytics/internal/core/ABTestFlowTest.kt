package com.eltenix.analytics.internal.core

import android.app.Activity
import com.eltenix.analytics.external.abtest.DTDRemoteConfigChangeResult
import com.eltenix.analytics.external.abtest.DTDRemoteConfigListener
import com.eltenix.analytics.external.abtest.DTDRemoteConfigReceiveResult
import com.eltenix.analytics.stubs.BackendStandIn
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class ABTestFlowTest {
    /**
     * Callbacks may come from SDK threads while the test thread reads the list, hence a
     * copy-on-write list.
     */
    private val stages = CopyOnWriteArrayList<String>()

    private val listener = object : DTDRemoteConfigListener {
        override fun onReceived(result: DTDRemoteConfigReceiveResult) { stages.add("received $result") }
        override fun onPrepareToChange() { stages.add("prepare") }
        override fun onChanged(result: DTDRemoteConfigChangeResult, ex: Exception?) { stages.add("changed $result") }
    }

    /**
     * Polls at most 100 times with 100 ms sleeps, about ten seconds, draining the queues each
     * round. It returns silently when time runs out, so the following assertEquals is what reports
     * a missing stage.
     */
    private fun awaitStage(stage: String) {
        repeat(100) {
            SdkHost.drain()
            if (stage in stages) return
            Thread.sleep(100)
        }
    }

    @Test
    fun matchingEventGetsTheOfferAndActivateAppliesIt() {
        val backend = BackendStandIn().apply {
            experiments = JSONArray(
                """[{"id":7,"creationDate":0,"completionDate":0,"testing":false,
                "parameters":[{"key":"color","values":{"A":"red","B":"blue"}}],
                "conditions":[{"code":"ce","searchPath":["name"],"conditionsType":"event",
                "comparison":{"key":"eq","value":"level_done"}}]}]"""
            )
        }
        SdkHost.start(backend, listener = listener)
        // An activity is set up so the SDK sees the app in the foreground.
        Robolectric.buildActivity(Activity::class.java).setup()
        awaitStage("received Success")
        Core.analytics { it.sendCustomEvent("level_done", emptyMap()) }
        awaitStage("changed Success")
        // The order is checked too: the config is received, then the listener is told to prepare,
        // then the change is reported.
        assertEquals(listOf("received Success", "prepare", "changed Success"), stages)

        var config: Map<String, Any> = emptyMap()
        // The config is read in the same block as activate, so it holds the activated values.
        Core.abTest {
            it.activate()
            config = it.config
        }
        SdkHost.drain()
        // The backend chooses the group, so either color is accepted.
        assertTrue(config["color"] in listOf("red", "blue"))
        assertEquals(7L, Core.abTestModule.involvedExperiments.tryLoadExperimentMarker()?.id)
        assertTrue(Core.abTestModule.involvedExperiments.isActiveExperimentStarted())
        assertEquals(7L, Core.abTestModule.eventController.experimentMarker?.id)
        assertTrue(Core.abTestModule.eventController.isReportSendingEnable())
        assertTrue(SdkHost.events(backend).any { it.optString("name") == "level_done" })
        backend.stop()
    }
}
