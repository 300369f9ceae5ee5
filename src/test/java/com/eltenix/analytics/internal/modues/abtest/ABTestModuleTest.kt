/*
 * Exercises ABTestModule over the real A/B services, with the backend, user, report, project and
 * people services replaced by reflection proxies. start builds the services on a SQLite
 * experiments table and shared preferences, then, on the incoming queue, stores experiment 7,
 * builds the audience state, starts activation and feeds a level-5 level-up through the
 * controller's event provider. Each test then waits for the listener callbacks and checks the
 * config, the reporting and the stored experiment state left by a refused offer, or by an offer
 * arriving after the activation time.
 */
package com.eltenix.analytics.internal.modues.abtest

import com.eltenix.analytics.external.abtest.DTDRemoteConfigChangeResult
import com.eltenix.analytics.external.abtest.DTDRemoteConfigListener
import com.eltenix.analytics.external.abtest.DTDRemoteConfigReceiveResult
import com.eltenix.analytics.internal.backend.Identifiers
import com.eltenix.analytics.internal.backend.repository.BackendApi
import com.eltenix.analytics.internal.backend.repository.ExperimentParameter
import com.eltenix.analytics.internal.backend.repository.InvolvedExperiment
import com.eltenix.analytics.internal.backend.repository.InvolvedExperimentsOffer
import com.eltenix.analytics.internal.backend.repository.NoOffer
import com.eltenix.analytics.internal.backend.repository.OfferResult
import com.eltenix.analytics.internal.core.IServicesFactory
import com.eltenix.analytics.internal.domain.EventObject
import com.eltenix.analytics.internal.domain.User
import com.eltenix.analytics.internal.domain.events.abTests.AudienceContext
import com.eltenix.analytics.internal.domain.events.abTests.Comparison
import com.eltenix.analytics.internal.domain.events.abTests.Condition
import com.eltenix.analytics.internal.domain.events.abTests.ConditionType
import com.eltenix.analytics.internal.domain.events.abTests.Experiment
import com.eltenix.analytics.internal.domain.events.people.PropertiesEvent
import com.eltenix.analytics.internal.managers.EventController
import com.eltenix.analytics.internal.queue.QueueManager
import com.eltenix.analytics.internal.services.*
import com.eltenix.analytics.internal.storage.sqlite.DbTable
import com.eltenix.analytics.internal.storage.sqlite.SqlDatabase
import java.lang.reflect.Proxy
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ABTestModuleTest {
    /**
     * Listener callbacks recorded as strings, written from SDK threads while the test thread polls
     * them.
     */
    private val calls = CopyOnWriteArrayList<String>()
    private val reportsSent = CopyOnWriteArrayList<String>()
    /**
     * A real EventController whose event provider and report-sending flag the tests inspect.
     */
    private val controller = EventController()
    /**
     * Level 5 meets experiment 7's condition, level gte 3.
     */
    private val levelUp = EventObject("lu", JSONObject("""{"level": 5}"""))
    private lateinit var remote: AbTestRemoteConfigService
    private lateinit var module: ABTestModule

    private val listener = object : DTDRemoteConfigListener {
        override fun onReceived(result: DTDRemoteConfigReceiveResult) { calls += "received $result" }
        override fun onPrepareToChange() { calls += "prepare" }
        override fun onChanged(result: DTDRemoteConfigChangeResult, ex: Exception?) { calls += "changed $result" }
    }

    /**
     * Builds a java.lang.reflect.Proxy for the interface. Every method ignores its arguments and
     * returns answer(method name), which is null by default.
     */
    private fun <T> fake(type: Class<T>, answer: (String) -> Any? = { null }): T =
        type.cast(Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { _, method, _ -> answer(method.name) })

    /** The module over the real A/B services, with one stored experiment (id 7) that a level-up to 3+ starts. */
    private fun start(activationSeconds: Double, offer: () -> OfferResult) {
        val context = RuntimeEnvironment.getApplication()
        val table = DbTable(SqlDatabase(context), "experiments") { Experiment() }
        val prefs = context.getSharedPreferences("abtest", 0)
        // The user service fake answers only two methods: getActiveUser returns a user with idKey
        // 1, and identifiers returns the device id "device".
        val users = fake(IUserService::class.java) {
            when (it) { "getActiveUser" -> User(idKey = 1L); "identifiers" -> Identifiers("device"); else -> null }
        }
        remote = AbTestRemoteConfigService(table, prefs, users)
        val suitable = SuitableExperimentsService(remote)
        // The backend fake answers only fetchOffer, by calling the test's offer lambda on whatever
        // thread makes the request.
        val config = AbTestConfigService(fake(BackendApi::class.java) { if (it == "fetchOffer") offer() else null }, "app", users, suitable)
        val services = object : IServicesFactory {
            override val abTestConfigService = config
            override val abTestRemoteConfigService = remote
            override val involvedExperimentsService = InvolvedExperimentsService(prefs, users)
            override val suitableExperimentsService = suitable
            override val userConfigService = UserConfigService(table)
            // activationSeconds goes to TaskService. The timeout test passes 0.1, so the time runs
            // out before its offer, which sleeps 400 ms, returns.
            override val taskService = TaskService(0.0, activationSeconds)
            override val reportService = fake(IReportService::class.java) { reportsSent += it; null }
            override val userService = users
            override val projectService = fake(IProjectService::class.java)
            override val peopleService = fake(IPeopleService::class.java)
        }
        module = ABTestModule(services, controller)
        // The config service needs the module, which is built from services that include that
        // config service, so the link is set after both exist.
        config.module = module
        module.remoteConfigListener = listener
        // The setup runs on the incoming queue, in the order the module expects.
        onQueue {
            remote.applyExperiments(listOf(Experiment(
                experimentId = 7,
                parameters = listOf(ExperimentParameter("color", mapOf("A" to "red", "B" to "blue"))),
                conditions = listOf(Condition("lu", listOf("level"), ConditionType.Event, Comparison("gte", "3")))
            )))
            // The state is built after the experiment is applied, so it includes experiment 7.
            remote.createExperimentState()
            suitable.updateActiveAudienceState(AudienceContext(6.1, "DE", "en", null, 5), PropertiesEvent(5, 0L, emptyMap(), null), null)
            module.startActivation()
            // The level-up matches the condition while activation is running, which leads to the
            // fetchOffer call.
            controller.eventProvider?.invoke(levelUp)
        }
    }

    /**
     * Runs the block on the incoming queue and fails the test if it has not finished within 5
     * seconds.
     */
    private fun onQueue(block: () -> Unit) {
        val done = CountDownLatch(1)
        QueueManager.runIncoming { block(); done.countDown() }
        assertTrue(done.await(5, TimeUnit.SECONDS))
    }

    /**
     * Polls every 20 ms for up to 5 seconds until count callbacks arrive. The empty queued task
     * then makes sure the work queued before it has finished.
     */
    private fun awaitCalls(count: Int) {
        val end = System.currentTimeMillis() + 5000
        while (calls.size < count && System.currentTimeMillis() < end) Thread.sleep(20)
        onQueue { }
    }

    @Test
    fun refusedOfferMarksExperimentRefusedAndResumesReporting() {
        // NoOffer comes back at once, well within the 10 second activation time.
        start(10.0) { NoOffer }
        awaitCalls(2)
        assertEquals(listOf("prepare", "changed Failure"), calls)
        assertTrue(controller.isReportSendingEnable())
        // Once the offer is refused, events again go to an EventObjectHandler.
        assertTrue(controller.eventProvider is EventObjectHandler)
        // The refusal is kept for the user: a rebuilt state leaves the experiment out.
        onQueue { remote.createExperimentState() }
        // The refused experiment is left out, so the rebuilt state is empty.
        assertEquals(emptyList<Experiment>(), remote.experimentsState)
    }

    @Test
    fun offerAfterActivationTimeoutIsRefusedAndExperimentProcessed() {
        // The offer for group B arrives 400 ms late, after the 0.1 s activation time.
        start(0.1) { Thread.sleep(400); InvolvedExperimentsOffer().apply { experiments = listOf(InvolvedExperiment(7, "B")) } }
        awaitCalls(2)
        assertEquals(listOf("prepare", "changed Failure"), calls)
        // The late group B values are never applied, so the config stays empty.
        assertEquals(emptyMap<String, Any>(), module.config)
        assertTrue(controller.isReportSendingEnable())
        // The same level-up no longer finds experiment 7 suitable, since it has been processed.
        assertEquals(emptyList<Long>(), module.suitableExperiments.searchSuitableExperiments(levelUp))
    }
}
