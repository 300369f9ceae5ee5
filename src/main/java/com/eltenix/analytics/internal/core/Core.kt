/*
 * Holds the SDK's single set of parts. initialize sets the initialized flag at once on the
 * caller's thread. It then queues a block that builds the backend client, the services, the
 * tracker and the A/B module, joins their handlers, adds timer tasks and starts the SDK. The
 * lateinit fields are assigned only inside that queued block, and every public call that reads
 * them does so from code it queues as well. ForegroundObserver counts started activities and turns
 * the first start and the last stop into startActivity and stopActivity on both the tracker and
 * the A/B module.
 */
package com.eltenix.analytics.internal.core

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import com.eltenix.analytics.external.abtest.DTDRemoteConfigListener
import com.eltenix.analytics.external.anticheat.DTDVerifyResponse
import com.eltenix.analytics.internal.backend.repository.HttpBackendApi
import com.eltenix.analytics.internal.backend.repository.json.JsonResponseParser
import com.eltenix.analytics.internal.domain.events.people.CheaterEvent
import com.eltenix.analytics.internal.domain.events.people.TesterEvent
import com.eltenix.analytics.internal.logger.Logger
import com.eltenix.analytics.internal.managers.DTDPlatformOwner
import com.eltenix.analytics.internal.managers.EventController
import com.eltenix.analytics.internal.modues.abtest.ABTestModule
import com.eltenix.analytics.internal.modues.abtest.ABTestModuleContract
import com.eltenix.analytics.internal.modues.abtest.InactiveExperimentsHandler
import com.eltenix.analytics.internal.modues.abtest.UserChangeHandler
import com.eltenix.analytics.internal.modues.abtest.UserDataHandler
import com.eltenix.analytics.internal.modues.analytics.AnalyticsApi
import com.eltenix.analytics.internal.modues.analytics.AnalyticsTracker
import com.eltenix.analytics.internal.modues.analytics.UpdateLastBackgroundTimeTask
import com.eltenix.analytics.internal.modues.anticheat.AntiCheatService
import com.eltenix.analytics.internal.modues.anticheat.AntiCheatState
import com.eltenix.analytics.internal.modues.anticheat.VerifyPaymentAction
import com.eltenix.analytics.internal.modues.messaging.PushCategories
import com.eltenix.analytics.internal.modues.messaging.PushEventDispatcher
import com.eltenix.analytics.internal.modues.messaging.PushEventSink
import com.eltenix.analytics.internal.modues.messaging.PushEventTracker
import com.eltenix.analytics.internal.modues.messaging.objects.MessagingRequestObject
import com.eltenix.analytics.internal.network.Network
import com.eltenix.analytics.internal.network.request.NoOpDataCompressor
import com.eltenix.analytics.internal.platform.repository.RepositoryProvider
import com.eltenix.analytics.internal.queue.QueueManager
import com.eltenix.analytics.internal.services.IPeopleService
import com.eltenix.analytics.internal.utils.SessionService
import unnamed.ContentRequestFactory

/**
 * The start: the app initializes the SDK once; this creates the parts, joins them, follows the
 * app's foreground and background, and runs startSdk on the incoming queue. Every call of the app
 * goes through here and runs on that queue; a call made before initialization is logged.
 */
object Core {
    /**
     * Reading any of these three before the setup block has run throws
     * UninitializedPropertyAccessException, because they are lateinit.
     */
    internal lateinit var analyticsProxy: AnalyticsTracker
    internal lateinit var abTestModule: ABTestModule
    internal lateinit var services: ServicesFactory
    internal var pushCategories: PushCategories? = null
    /**
     * pushDispatcher and antiCheat are created with the object itself, so push and verifyPayment
     * can be handed out before initialize. The setup block later sets their delegate and service.
     */
    internal val pushDispatcher = PushEventDispatcher()
    internal val antiCheat = AntiCheatState()

    @Volatile
    private var identifiersListener: ((eltenixUserId: Long) -> Unit)? = null

    @Volatile
    var initialized = false
        private set

    /**
     * [remoteConfigListener] starts the A/B testing; the hold-up times are the seconds that the
     * config and an offer are waited for.
     */
    fun initialize(
        context: Context,
        appId: String,
        remoteConfigListener: DTDRemoteConfigListener? = null,
        platformOwner: DTDPlatformOwner = DTDPlatformOwner.Google,
        configHoldUpTime: Double = 10.0,
        activationHoldUpTime: Double = 10.0
    ) {
        if (initialized) {
            Logger.error("The SDK is already initialized!")
            return
        }
        // The flag is set before the parts exist, so from here on whenStarted accepts and queues
        // calls even though setup runs later.
        initialized = true
        // The cast throws ClassCastException if the context's applicationContext is not an
        // Application.
        val application = context.applicationContext as Application
        QueueManager.runIncoming {
            // This single backend client is shared by the services, the anti-cheat service and the
            // push categories.
            val backendApi = HttpBackendApi(Network(), ContentRequestFactory(NoOpDataCompressor()), JsonResponseParser())
            val eventController = EventController()
            services = ServicesFactory(
                application, appId, backendApi, RepositoryProvider(application), platformOwner,
                eventController, configHoldUpTime, activationHoldUpTime
            )
            analyticsProxy = AnalyticsTracker(services, application)
            abTestModule = ABTestModule(services, eventController)
            // These handlers are set after construction because ABTestModule is built from
            // services, while these services need the module back.
            services.analyticsConfigService.userDataHandler = UserDataHandler(abTestModule)
            services.userService.userChangeHandler = UserChangeHandler(abTestModule)
            services.abTestConfigService.module = abTestModule
            services.abTestRemoteConfigService.inactiveExperimentsHandler = InactiveExperimentsHandler(abTestModule)
            // Buffered events are sent every 60000 ms, and the last background time is updated
            // every 10000 ms.
            services.timerService.addTask(TIMER_PERIOD) { analyticsProxy.sendBufferedEvents() }
            services.timerService.addTask(BACKGROUND_TIME_PERIOD, UpdateLastBackgroundTimeTask(analyticsProxy))
            SessionService.taskRemovedHandler = { QueueManager.runIncoming { analyticsProxy.stopActivity() } }
            // The A/B module is notified before the app's listener is given the new id. A null
            // listener is skipped.
            analyticsProxy.setIdentifiersUpdateListener {
                abTestModule.notifyEltenixId()
                identifiersListener?.invoke(it)
            }
            pushDispatcher.delegate = PushEventTracker(services, application)
            // The lambda reads the identifiers each time it is called, so each request carries
            // those of the user who is current at that moment.
            antiCheat.service = AntiCheatService(backendApi, appId) { services.userService.identifiers() }
            val appData = services.projectService.appData
            pushCategories = PushCategories(backendApi, appId, { services.userService.identifiers() },
                MessagingRequestObject(appData.sdkVersion, appData.sdkCodeVersion, appData.appVersion,
                    language = services.projectService.deviceConstants.language))

            analyticsProxy.startSdk()
            // A/B testing starts only when a listener was passed to initialize; without one, the
            // module is built but never started.
            remoteConfigListener?.let { abTestModule.start(it) }
            pushCategories?.fetch()
        }
        // Only activity starts and stops that happen after this registration are counted, because
        // lifecycle callbacks are not replayed.
        application.registerActivityLifecycleCallbacks(ForegroundObserver)
    }

    /**
     * The app's listener for the backend id that identification gives the active user.
     */
    fun setIdentifiersUpdateListener(listener: ((eltenixUserId: Long) -> Unit)?) {
        // A null listener removes the current one. The change applies from the next identifiers
        // update onward.
        identifiersListener = listener
    }

    fun analytics(call: (AnalyticsApi) -> Unit) = whenStarted("analytics") { call(analyticsProxy) }

    fun abTest(call: (ABTestModuleContract) -> Unit) = whenStarted("abTest") { call(abTestModule) }

    fun people(call: (IPeopleService) -> Unit) = whenStarted("people") { call(services.peopleService) }

    val push: PushEventSink
        get() = pushDispatcher

    /**
     * Unlike the calls below, this does not check initialized; it always queues the action with
     * the shared anti-cheat state.
     */
    fun verifyPayment(receipt: String, signature: String, publicKey: String, callback: (DTDVerifyResponse) -> Unit) {
        QueueManager.runIncoming(VerifyPaymentAction(antiCheat, callback, receipt, signature, publicKey))
    }

    /**
     * If there is no session id yet, the flag is dropped without a log entry.
     */
    fun setCheater(cheater: Boolean) = whenStarted("cheater") {
        services.activityService.getSessionId()?.let {
            services.eventsService.addEvent(CheaterEvent(it, services.userService.getUserLevel(), cheater))
        }
    }

    fun setTester(tester: Boolean) = whenStarted("tester") {
        services.activityService.getSessionId()?.let {
            services.eventsService.addEvent(TesterEvent(it, services.userService.getUserLevel(), tester))
        }
    }

    /**
     * A call made before initialize is logged and dropped, not kept for later.
     */
    private fun whenStarted(method: String, call: () -> Unit) {
        if (!initialized) {
            Logger.error("In the $method method an error has occurred: The SDK is not initialized yet!", null)
            return
        }
        QueueManager.runIncoming(call)
    }

    private const val TIMER_PERIOD = 60000L
    private const val BACKGROUND_TIME_PERIOD = 10000L

    /**
     * The app is in the foreground while at least one of its activities is started.
     */
    private object ForegroundObserver : Application.ActivityLifecycleCallbacks {
        /**
         * Lifecycle callbacks run on the main thread, and this count is kept there.
         */
        private var started = 0

        override fun onActivityStarted(activity: Activity) {
            // The post-increment means only the change from 0 to 1 queues the start. When a second
            // activity starts before the first one stops, the count goes 1, 2, 1, and neither
            // start nor stop is queued.
            if (started++ == 0) QueueManager.runIncoming {
                analyticsProxy.startActivity()
                abTestModule.startActivity()
            }
        }

        override fun onActivityStopped(activity: Activity) {
            // The pre-decrement means only the change from 1 to 0 queues the stop.
            if (--started == 0) QueueManager.runIncoming {
                analyticsProxy.stopActivity()
                abTestModule.stopActivity()
            }
        }

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
        override fun onActivityResumed(activity: Activity) {}
        override fun onActivityPaused(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        override fun onActivityDestroyed(activity: Activity) {}
    }
}
