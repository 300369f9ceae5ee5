/*
 * Collects analytics events for the SDK and drives the session lifecycle around them.
 * AnalyticsTracker takes all its services from ServicesFactory and serves as both the public
 * AnalyticsApi and a ModuleObserver. Most API calls read the current session ID from the activity
 * service, build an event stamped with the user level and the active progression location, and
 * queue it through the events service; they do nothing when no session ID exists. Queued events
 * are handed on only when reportService.sendBufferedEvents is called, which happens at session
 * start and stop, level changes, payments and other milestone calls. Pending currency accruals and
 * level resources are held by their services, turned into events at SDK start, session stop and
 * level change, and then removed. startSdk must run before any session starts, and the running
 * flag decides whether re-enabling tracking restarts the whole SDK or only the session.
 */
package com.eltenix.analytics.internal.modues.analytics

import android.content.Context

import com.eltenix.analytics.external.analytics.DTDAccrualType
import com.eltenix.analytics.external.analytics.DTDFinishProgressionEventParameters
import com.eltenix.analytics.external.analytics.DTDReferralProperty
import com.eltenix.analytics.external.analytics.DTDStartProgressionEventParameters
import com.eltenix.analytics.external.analytics.getAccrualType
import com.eltenix.analytics.internal.core.ServicesFactory
import com.eltenix.analytics.internal.domain.User
import com.eltenix.analytics.internal.domain.events.AdRevenueEvent
import com.eltenix.analytics.internal.domain.events.DeviceInfoEvent
import com.eltenix.analytics.internal.domain.events.Event
import com.eltenix.analytics.internal.domain.events.LevelBalanceEvent
import com.eltenix.analytics.internal.domain.events.LevelUpEvent
import com.eltenix.analytics.internal.domain.events.ReferrerEvent
import com.eltenix.analytics.internal.domain.events.ResourcesEvent
import com.eltenix.analytics.internal.domain.events.TrackingStatusEvent
import com.eltenix.analytics.internal.domain.events.customEvent.CustomEvent
import com.eltenix.analytics.internal.domain.events.currencyAccrual.CurrencyAccrualEvent
import com.eltenix.analytics.internal.domain.events.currencyAccrual.CurrencyAccrualItem
import com.eltenix.analytics.internal.domain.events.currencyAccrual.LevelResource
import com.eltenix.analytics.internal.domain.events.currencyAccrual.ResourceType
import com.eltenix.analytics.internal.domain.events.correncyPayment.PaymentType
import com.eltenix.analytics.internal.domain.events.correncyPayment.RealPaymentEvent
import com.eltenix.analytics.internal.domain.events.correncyPayment.SubscriptionPaymentEvent
import com.eltenix.analytics.internal.domain.events.correncyPayment.RestoredSubscriptionsEvent
import com.eltenix.analytics.internal.domain.events.correncyPayment.PurchaseResourcesEvent
import com.eltenix.analytics.internal.domain.events.progressionEvent.ProgressionLocation
import com.eltenix.analytics.internal.domain.events.progressionEvent.ProgressionFinishEvent
import com.eltenix.analytics.internal.domain.events.progressionEvent.ProgressionResult
import com.eltenix.analytics.internal.domain.events.session.SessionStartEvent
import com.eltenix.analytics.internal.domain.events.session.SessionUpdateEvent
import com.eltenix.analytics.internal.domain.events.people.PropertiesEvent
import com.eltenix.analytics.internal.domain.events.people.PeopleParameter
import com.eltenix.analytics.internal.domain.events.tutorial.TutorialStepEvent
import com.eltenix.analytics.internal.domain.events.socialNetwork.SocialNetworkConnectEvent
import com.eltenix.analytics.internal.domain.events.socialNetwork.SocialNetworkPostEvent
import com.eltenix.analytics.internal.logger.Logger
import com.eltenix.analytics.internal.managers.DTDPlatformOwner
import com.eltenix.analytics.internal.modues.observers.ModuleObserver
import com.eltenix.analytics.internal.platform.AdvertisingIdResult
import com.eltenix.analytics.internal.services.IActivityService
import com.eltenix.analytics.internal.services.IAnalyticsConfigService
import com.eltenix.analytics.internal.services.ICurrencyAccrualService
import com.eltenix.analytics.internal.services.IEventsService
import com.eltenix.analytics.internal.services.ILevelResourceService
import com.eltenix.analytics.internal.services.IPeopleService
import com.eltenix.analytics.internal.services.IProjectService
import com.eltenix.analytics.internal.services.IReportService
import com.eltenix.analytics.internal.services.ISubscriptionService
import com.eltenix.analytics.internal.services.ITimerService
import com.eltenix.analytics.internal.services.IUserService
import com.eltenix.analytics.internal.utils.Services
import com.eltenix.analytics.internal.validator.PaymentData
import com.eltenix.analytics.internal.validator.SocialNetworkPostData
import com.eltenix.analytics.internal.validator.ValidateAdImpressionData
import com.eltenix.analytics.internal.validator.Validator

import org.json.JSONObject

import kotlin.math.ceil

/**
 * State is shared through the injected services. The class's own state is only the running flag,
 * the identifiers callback and the Services wrapper built on the application context.
 */
internal class AnalyticsTracker constructor(val servicesFactory: ServicesFactory, context: Context) :
    AnalyticsApi, ModuleObserver {

    /**
     * Each service is read once from the factory during construction, so a later reassignment of a
     * factory property does not reach this class.
     */
    val projectService: IProjectService = servicesFactory.projectService
    val userService: IUserService = servicesFactory.userService
    val activityService: IActivityService = servicesFactory.activityService
    val analyticsConfigService: IAnalyticsConfigService = servicesFactory.analyticsConfigService
    val currencyAccrualService: ICurrencyAccrualService = servicesFactory.currencyAccrualService
    val eventsService: IEventsService = servicesFactory.eventsService
    val reportService: IReportService = servicesFactory.reportService
    val levelResourceService: ILevelResourceService = servicesFactory.levelResourceService
    val timerService: ITimerService = servicesFactory.timerService
    val peopleService: IPeopleService = servicesFactory.peopleService
    val subscriptionService: ISubscriptionService = servicesFactory.subscriptionService

    /**
     * Built on the application context rather than the given one, and the given context is not
     * kept. startActivity and stopActivity start and stop its session service.
     */
    var services = Services(context.applicationContext)

    /**
     * Set only at the end of startSdk. setTrackingEnabled(true) uses it to choose between a full
     * startSdk and restarting just the session.
     */
    var running = false

    //region Notify eltenixId

    var onIdentifiersUpdate: ((eltenixUserId: Long) -> Unit)? = null

    /**
     * Passes the current eltenixId to the listener registered through
     * setIdentifiersUpdateListener, if there is one.
     */
    override fun notifyEltenixId() {
        val eltenixId = projectService.deviceIdentifiers.eltenixId
        onIdentifiersUpdate?.invoke(eltenixId)
    }

    //endregion

    fun startSdk() {
        if (running) {
            Logger.error("The SDK is already running!")
        }

        // startSdk must run before the first session begins. If a session is already active, the
        // whole start sequence is skipped, including the flush and the config requests.
        if (activityService.isActive) {
            Logger.error("Activity cannot be launched before the SDK starts!")
            return
        }

        // Before a new session starts, accruals left from earlier runs are sent for each stored
        // user, in the order set by UserSessionComparator. Users without a session ID or without a
        // last created time are skipped. For the rest, the event time ends up as the last created
        // time, because sendCurrencyAccrual overwrites the passed session ID with it.
        for (user in userService.allUsers.sortedWith(UserSessionComparator())) {
            user.sessionId?.also { sessionId ->
                currencyAccrualService.getLastCreatedTime(user)?.also { lastCreatedTime ->
                    sendCurrencyAccrual(sessionId, user.level, lastCreatedTime, user)
                }
            }
        }

        // Device info is queued before startActivity adds the session start event.
        sendDeviceInfo()
        startActivity()
        // The referrer is requested only while the "rf" key is not excluded by the validator and
        // no referrer has been marked as sent. ReferrerCallback receives this tracker.
        if (!Validator.isExcluded("rf", null) && projectService.isRefererSent.not()) {
            projectService.getReferrerData(ReferrerCallback(this))
        }
        // Forced, so people properties go out at start even when nothing is marked for sending.
        sendPeopleProperties(true)
        reportService.sendBufferedEvents()
        projectService.updateValidator()
        analyticsConfigService.receiveAnalyticsConfig()
        // Backend user IDs are requested when none are stored, when they must be reset, or when
        // the user service asks for a request every time.
        if (userService.hasElteNixIds().not() || userService.needResetElteNixIds() || userService.alwaysNeedRequest()) {
            analyticsConfigService.receiveUserBackendIds()
        }
        // running becomes true only here, after every start step has been issued.
        running = true
    }

    fun sendDeviceInfo() {
        // Skipped entirely when the "di" key is excluded by the validator.
        if (Validator.isExcluded("di", null)) return

        val deviceConstants = projectService.deviceConstants
        val deviceResolution = projectService.deviceResolution
        val advertisingId = projectService.advertisingId
        val identifiers = projectService.deviceIdentifiers
        // These defaults apply when no advertising ID could be read: ad tracking counts as limited
        // and the ID stays null.
        var isLimitedAdTracking = true
        var advertisingIdStr: String? = null

        if (advertisingId is AdvertisingIdResult.AdvertisingId) {
            isLimitedAdTracking = advertisingId.isLimitAdTrackingEnabled
            advertisingIdStr = advertisingId.token
        }

        val deviceInfoEvent = DeviceInfoEvent(
            deviceConstants.deviceVersionKey,
            deviceConstants.osKey,
            deviceResolution.screenDPI,
            deviceResolution.screenResolution,
            deviceResolution.screenInches,
            deviceConstants.manufacturer,
            deviceConstants.model,
            deviceConstants.timezoneOffset,
            if (deviceConstants.isRooted) 1 else 0,
            isLimitedAdTracking,
            deviceConstants.userAgent,
            null,
            advertisingIdStr,
            identifiers.uuid,
            null,
            deviceConstants.deviceType
        )

        // The Android ID and instance ID are attached only when the platform owner is not
        // DTDPlatformOwner.Other.
        if (projectService.deviseOwner != DTDPlatformOwner.Other) {
            deviceInfoEvent.androidId = deviceConstants.androidId
            deviceInfoEvent.instanceId = deviceConstants.odin
        }

        eventsService.addEvent(deviceInfoEvent)
    }

    /**
     * Returns a one-element list holding the active progression location name, or null when no
     * progression is started. Every event that carries a location gets it from here.
     */
    fun getLocationList(): List<String>? {
        userService.location?.apply {
            return listOf(name)
        }
        return null
    }

    /**
     * time becomes the event time only when lastCreatedTime is null. With a user, that user's
     * resources are read and removed; without one, the active user's are. For example, startSdk
     * passes sessionId 1700 and lastCreatedTime 1650, so the event time is 1650. sessionSnapshot
     * passes null, so the session ID is kept as the time.
     */
    fun sendCurrencyAccrual(
        time: Long,
        currentLevel: Int,
        lastCreatedTime: Long?,
        user: User?
    ) {
        val currencyCount = projectService.numberOfCurrencies
        val earnedResources = currencyAccrualService.getEarnedResources(currencyCount, user)
        val boughtResources = currencyAccrualService.getBoughtResources(currencyCount, user)
        val event = CurrencyAccrualEvent(currentLevel, boughtResources, earnedResources, time)
        lastCreatedTime?.also { event.time = it }
        if (user != null) {
            eventsService.addEvent(event, user)
            // Resources are removed right after queueing, so a later snapshot does not report the
            // same accrual again.
            currencyAccrualService.removeResources(user)
        } else {
            eventsService.addEvent(event)
            currencyAccrualService.removeResourcesForActiveUser()
        }
    }

    // Turns the pending currency accruals of the active user into an event of the current session
    fun sessionSnapshot() {
        // Does nothing when there is no session or no pending accrual. The event uses the session
        // ID as its time and the current level.
        activityService.getSessionId()?.also { sessionId ->
            if (currencyAccrualService.isContainsCurrencyAccrual()) {
                sendCurrencyAccrual(sessionId, userService.getUserLevel(), null, null)
            }
        }
    }

    /**
     * Stores the callback for notifyEltenixId and hands the same callback to the config service.
     * Passing null clears both.
     */
    fun setIdentifiersUpdateListener(callback: ((eltenixUserId: Long) -> Unit)?) {
        onIdentifiersUpdate = callback
        analyticsConfigService.setOnIdentifiersUpdate(onIdentifiersUpdate)
    }

    /**
     * Cleans the given users out of every service that keeps per-user data. An empty list returns
     * at once, without logging.
     */
    fun removeInactiveUsersData(removeUsers: List<User>) {
        if (removeUsers.isEmpty()) return
        Logger.debug("Remove inactive users ${removeUsers.map { it.userId ?: "" }}")
        userService.removeInactiveUsersData(removeUsers)
        eventsService.removeInactiveUsers(removeUsers)
        currencyAccrualService.removeInactiveUsers(removeUsers)
        levelResourceService.removeInactiveUsers(removeUsers)
        reportService.removeInactiveUsers(removeUsers)
        peopleService.removeInactiveUsers(removeUsers)
    }

    override fun startActivity() {
        // startSessionService is called on every call, even when a session is already active and
        // the rest of the method is skipped.
        services.startSessionService()

        if (activityService.isActive) return

        if (projectService.getTrackingAvailable()) {
            Logger.debug("Start activity")

            // The session start event is queued and flushed only when the activity service reports
            // that a session started and a session ID exists. Timers start whenever tracking is
            // available, even if no new session started.
            if (activityService.startActivity()) {
                activityService.getSessionId()?.also { sessionId ->
                    eventsService.addEvent(
                        SessionStartEvent(
                            sessionId,
                            sessionId,
                            userService.getUserLevel(),
                            getLocationList()
                        )
                    )
                    reportService.sendBufferedEvents()
                }
            }

            timerService.startTimers()
        } else {
            Logger.info("SDK not active!\n\t Tracking status is Disable!")
        }
    }

    override fun stopActivity() {
        // Everything is skipped when no session is active, so a second stop changes nothing.
        if (activityService.isActive) {
            Logger.debug("Stop activity")

            // Pending accruals and changed people properties are queued before
            // activityService.stopActivity, so they are tied to the session that is ending.
            sessionSnapshot()
            sendPeopleProperties(false)

            // The session ID is read before the stop call. That call returns the session length
            // used for the update event.
            val sessionId = activityService.getSessionId()
            val sessionTime = activityService.stopActivity()

            if (sessionId != null && sessionTime != null) {
                // A session length of zero or less produces no update event, only a debug line.
                if (sessionTime > 0) {
                    eventsService.addEvent(
                        SessionUpdateEvent(
                            sessionId,
                            userService.getUserLevel(),
                            sessionTime,
                            getLocationList()
                        )
                    )
                } else {
                    Logger.debug("The user engagement event was not generated, session length is zero", null)
                }
            }

            // The final events are flushed before the timers and the session service are stopped.
            reportService.sendBufferedEvents()
            timerService.stopTimers()
            services.stopSessionService()
        }
    }

    fun sendPeopleProperties(force: Boolean) {
        // Returns without sending when tracking is unavailable, or when the people service has
        // nothing marked and force is false. A return inside the session block leaves the whole
        // method, because also is inline.
        if (!projectService.getTrackingAvailable()) {
            return
        }
        if (!peopleService.isNeedToSend && !force) {
            return
        }

        activityService.getSessionId()?.also { sessionId ->
            val userLevel = userService.getUserLevel()
            var parameters: Map<String, PeopleParameter>? = null
            // When the people service is marked for clearing, parameters stay null and the event
            // is sent without them. Otherwise the changed keys are cleared first, and an empty map
            // ends the call with no event.
            if (!peopleService.isNeedToClear) {
                parameters = peopleService.getParameters(force)
                peopleService.clearChangedKeys()
                if (parameters.isEmpty()) {
                    return
                }
            }
            val event = PropertiesEvent(userLevel, sessionId, parameters, getLocationList())
            eventsService.addEvent(event)
            // After queueing, null values are dropped and the updated and cleared marks that this
            // call consumed are reset.
            peopleService.removeNulls()
            peopleService.unmarkUpdated()
            peopleService.unmarkCleared()
        }
    }

    //region AnalyticsApi

    override fun getSdkVersion(completionHandler: (String?) -> Unit) {
        completionHandler(projectService.sdkVersion)
    }

    override fun getTrackingAvailable(completionHandler: (Boolean) -> Unit) {
        completionHandler(projectService.getTrackingAvailable())
    }

    override fun setTrackingEnabled(enabled: Boolean) {
        // When tracking already has the requested state, nothing is restarted, but an enable
        // request still queues a TrackingStatusEvent(true).
        if (projectService.getTrackingAvailable() == enabled) {
            Logger.info("Tracking status is already ${if (enabled) "Enable" else "Disable"}")
            if (enabled) {
                eventsService.addEvent(TrackingStatusEvent(true))
            }
            return
        }

        if (enabled) {
            // The flag is set before queueing, so the status event and the restart below see
            // tracking as available.
            projectService.setTrackingAvailable(enabled)
            eventsService.addEvent(TrackingStatusEvent(true))

            // A running SDK only flushes, restarts its session and refreshes the config and
            // backend IDs. Otherwise the full startSdk sequence runs.
            if (running) {
                reportService.sendBufferedEvents()
                startActivity()
                analyticsConfigService.receiveAnalyticsConfig()
                analyticsConfigService.receiveUserBackendIds()
            } else {
                startSdk()
            }
        } else {
            // Disabling first drops all queued events, reports and stored resources. It then stops
            // the session, queues the disable status and flushes it. The flag is switched off only
            // after that flush, so stopActivity and the flush still run with tracking available.
            eventsService.removeAllEvents()
            reportService.removeAllReports()
            levelResourceService.removeAllResources()
            currencyAccrualService.removeAllResources()
            stopActivity()
            eventsService.addEvent(TrackingStatusEvent(false))
            sendBufferedEvents()
            projectService.setTrackingAvailable(enabled)
            analyticsConfigService.resetUserBackendIds()
        }
    }

    override fun setUserLevel(level: Int) {
        val userId = userService.activeUserId

        // On a real level change, pending accruals are sent under the old level and flushed, and
        // level resources are dropped before the new level is stored. Setting the same level only
        // stores and logs it.
        if (level != userService.getUserLevel()) {
            sessionSnapshot()
            reportService.sendBufferedEvents()
            levelResourceService.removeResourcesForActiveUser()
            userService.resourceAggregation(false)
        }

        userService.setUserLevel(level)
        Logger.info("Set level [$level] for user [${userId ?: ""}]")
    }

    override fun setTutorialStep(step: Int) {
        val sessionId = activityService.getSessionId()
        // A tutorial step is sent at most once, because it is marked after queueing. A missing
        // session also lands in the warning branch and leaves the step unmarked.
        if (sessionId != null && !userService.isTutorialStepMarked(step)) {
            val userLevel = userService.getUserLevel()
            val event = TutorialStepEvent(userLevel, sessionId, step, getLocationList())
            eventsService.addEvent(event)
            userService.markTutorialStep(step)
        } else {
            Logger.warning("Tutorial step [$step] is already used")
        }
    }

    override fun getActiveUserId(completionHandler: (String?) -> Unit) {
        val userId = userService.activeUserId
        // A null active user ID is reported as an empty string.
        if (userId != null) {
            completionHandler(userId)
        } else {
            completionHandler("")
        }
    }

    override fun startProgressionEvent(
        eventName: String,
        parameters: DTDStartProgressionEventParameters
    ) {
        // Only records the started location in the user service. No event is queued until
        // finishProgressionEvent.
        val location = ProgressionLocation(eventName, parameters.source, parameters.difficulty)
        userService.activateLocation(location)
    }

    override fun finishProgressionEvent(
        eventName: String,
        parameters: DTDFinishProgressionEventParameters
    ) {
        val location = userService.location
        // Finishing needs a started location with the same name; otherwise only a warning is
        // logged.
        if (location == null) {
            Logger.warning("Progression event can't be finished!\n\tDoesn't have any started progression events")
            return
        } else if (location.name != eventName) {
            Logger.warning("Progression event can't be finished!\n\tStarted progression event name is [${location.name}]\n\tCurrent event name is [${eventName}]")
            return
        }
        activityService.getSessionId()?.also { sessionId ->
            val currentTime = System.currentTimeMillis()
            // A duration of zero or less is replaced by the seconds elapsed since the location
            // started, rounded up. For example, a start at 10000 ms and a finish at 12300 ms give
            // 2.3, so 3. A finish in the same millisecond gives 0, which is sent as a null
            // duration.
            var duration = parameters.duration
            if (duration <= 0)
                duration = ceil(
                    (currentTime - location.startTime).toDouble() / 1000
                ).toInt()
            val result =
                ProgressionResult(
                    parameters.successfulCompletion,
                    if (duration == 0) null else duration,
                    location.difficulty,
                    location.source
                )
            val userLevel = userService.getUserLevel()
            val spent = ResourcesEvent(parameters.spent)
            val earned = ResourcesEvent(parameters.earned)
            val event = ProgressionFinishEvent(
                sessionId,
                userLevel,
                eventName,
                result,
                spent,
                earned
            )
            eventsService.addEvent(event)
            sendPeopleProperties(false)
            reportService.sendBufferedEvents()
            // The location is cleared only after sendPeopleProperties above, which still reads it
            // through getLocationList.
            userService.clearLocation(false)
            Logger.info("The ProgressionEvent: [${eventName}] is finished")
        }
    }

    override fun getUserLevel(completionHandler: (Int) -> Unit) {
        completionHandler(userService.getUserLevel())
    }

    override fun sendCustomEvent(eventName: String, parameters: Map<String, Any>) {
        // Nothing is queued without a session ID. The event is not flushed here and waits for the
        // next sendBufferedEvents.
        activityService.getSessionId()?.also { sessionId ->
            val userLevel = userService.getUserLevel()
            val event = CustomEvent(
                userLevel,
                sessionId,
                eventName,
                parameters,
                getLocationList()
            )
            eventsService.addEvent(event)
        }
    }

    override fun addCurrencyAccrualEvent(
        currencyName: String,
        currencyAmount: Long,
        source: String,
        accrualType: DTDAccrualType
    ) {
        // Maps the public accrual type to ResourceType by matching value. first throws
        // NoSuchElementException when no entry matches.
        val resourceType = ResourceType.values().first { it.value == accrualType.value }
        // The same accrual is recorded twice: as a level resource for the next level-up totals,
        // and as a currency accrual for the next accrual event.
        levelResourceService.addLevelResource(
            LevelResource(
                -1,
                -1,
                resourceType,
                currencyName,
                currencyAmount
            )
        )
        val currencyType = getAccrualType(accrualType.value)
        val currentTime = System.currentTimeMillis()
        currencyAccrualService.addCurrencyAccrual(
            CurrencyAccrualItem(
                -1,
                -1,
                currencyType,
                currencyName,
                currencyAmount,
                source,
                currentTime
            )
        )
    }

    override fun sendPurchaseResources(
        purchaseId: String,
        purchaseType: String,
        price: Long,
        resources: ResourcesEvent
    ) {
        activityService.getSessionId()?.also { sessionId ->
            val userLevel = userService.getUserLevel()
            // Each purchased resource is recorded as a Spent level resource, so it counts in the
            // spent totals of the next level-up event.
            for (entry in resources.resources.entries) {
                levelResourceService.addLevelResource(
                    LevelResource(
                        -1,
                        -1,
                        ResourceType.Spent,
                        entry.key,
                        entry.value
                    )
                )
            }
            val event = PurchaseResourcesEvent(
                userLevel,
                sessionId,
                price,
                resources,
                purchaseType,
                purchaseId,
                getLocationList()
            )
            eventsService.addEvent(event)
        }
    }

    override fun sendLevelUp(level: Int, balances: ResourcesEvent) {
        // Nothing happens without a session. sessionSnapshot runs first, so pending accruals are
        // sent under the old level.
        activityService.getSessionId()?.also { sessionId ->
            sessionSnapshot()
            val userLevel = userService.getUserLevel()
            val event = LevelUpEvent(
                level,
                sessionId,
                balances,
                null,
                null,
                null,
                getLocationList()
            )
            // Resource totals are attached only for a step of exactly one level. For example, at
            // level 4 a call with 5 fills spent, earned and bought, while a call with 7 leaves
            // them null.
            if (level == userLevel + 1) {
                val currencyCount = projectService.numberOfCurrencies
                val spentResources =
                    levelResourceService.getSpendResources(currencyCount)
                val earnedResources =
                    levelResourceService.getEarnedResources(currencyCount)
                val boughtResources =
                    levelResourceService.getBoughtResources(currencyCount)
                event.spent = spentResources
                event.earned = earnedResources
                event.bought = boughtResources
            }
            // userService.setUserLevel is called directly, not this class's setUserLevel, so the
            // level-change steps there do not run. The resources are removed here instead, after
            // the event is queued and flushed.
            userService.resourceAggregation(true)
            userService.setUserLevel(level)
            eventsService.addEvent(event)
            sendPeopleProperties(false)
            reportService.sendBufferedEvents()
            levelResourceService.removeResourcesForActiveUser()
            currencyAccrualService.removeResourcesForActiveUser()
        }
    }

    override fun sendCurrentBalance(balances: ResourcesEvent) {
        activityService.getSessionId()?.also { sessionId ->
            if (userService.isBalanceSentForActiveUser()) {
                Logger.warning("The CurrentBalance event is already sent, in this game session")
            } else {
                val userLevel = userService.getUserLevel()
                val event = LevelBalanceEvent(sessionId, balances, userLevel)
                eventsService.addEvent(event)
                userService.changeCurBalanceSentMark(true)
            }
        }
    }

    override fun sendBufferedEvents() {
        sendPeopleProperties(false)
        reportService.sendBufferedEvents()
    }

    override fun sendCurrencyPayment(paymentData: PaymentData, paymentType: PaymentType) {
        val sessionId = activityService.getSessionId()
        // Each order ID is sent once: it is marked after queueing, and a repeated ID only logs a
        // debug line, which for subscriptions is worded as a renewal. A missing session also lands
        // in that branch.
        if (sessionId != null && !projectService.isCurrencyPaymentMarked(paymentData.orderId)) {
            val userLevel = userService.getUserLevel()
            val event: Event = when (paymentType) {
                PaymentType.Real -> RealPaymentEvent(
                    sessionId,
                    userLevel,
                    paymentData.price,
                    paymentData.orderId,
                    paymentData.productId,
                    paymentData.currencyCode,
                    getLocationList()
                )
                PaymentType.Subscription -> SubscriptionPaymentEvent(
                    sessionId,
                    userLevel,
                    paymentData.price,
                    paymentData.orderId,
                    paymentData.productId,
                    paymentData.currencyCode,
                    getLocationList()
                )
            }
            eventsService.addEvent(event)
            projectService.markCurrencyPayment(paymentData.orderId)
            sendPeopleProperties(false)
            reportService.sendBufferedEvents()
        } else {
            Logger.debug(
                when (paymentType) {
                    PaymentType.Real -> "Real payment with orderId [" + paymentData.orderId + "] is already used"
                    PaymentType.Subscription -> "Subscription payment with orderId [" + paymentData.orderId + "] is renewal"
                }
            )
        }
    }

    override fun restoreSubscriptionHistory(list: List<JSONObject>) {
        // The history is restored only while the subscription service asks for it, and only when a
        // session exists.
        if (!subscriptionService.isNeedRestoreHistory) return

        val sessionId = activityService.getSessionId()
        if (sessionId == null) {
            Logger.error("Start subscription service is failed, sessionId is lost")
            return
        }

        // The history is marked as sent before the list is filtered, so it is marked even when no
        // actual purchase remains and no event is queued.
        subscriptionService.markAsSendRestoredHistory()

        val subscriptions = projectService.gerActualPurchaseList(list)
        if (subscriptions.isNotEmpty()) {
            eventsService.addEvent(RestoredSubscriptionsEvent(subscriptions, sessionId))
            sendBufferedEvents()
        }
    }

    override fun checkRestoreHistory(block: (Boolean) -> Unit) {
        block(subscriptionService.isNeedRestoreHistory)
    }

    override fun sendSocialNetworkConnect(socialNetwork: String) {
        activityService.getSessionId()?.also { sessionId ->
            val userLevel = userService.getUserLevel()
            val event = SocialNetworkConnectEvent(
                userLevel,
                sessionId,
                socialNetwork,
                getLocationList()
            )
            eventsService.addEvent(event)
        }
    }

    override fun sendSocialNetworkPost(socialNetworkPostData: SocialNetworkPostData) {
        activityService.getSessionId()?.also { sessionId ->
            val userLevel = userService.getUserLevel()
            val event = SocialNetworkPostEvent(
                userLevel,
                sessionId,
                socialNetworkPostData.name,
                socialNetworkPostData.reason,
                getLocationList()
            )
            eventsService.addEvent(event)
        }
    }

    override fun sendReferrerData(utmData: Map<DTDReferralProperty, String>) {
        // Nothing is sent once the referrer is marked as sent. The mark is set only after a
        // session existed and the event was queued and flushed.
        if (projectService.isRefererSent) {
            Logger.info("The referrer has been sent")
            return
        }

        activityService.getSessionId()?.also { sessionId ->
            val utmSource = utmData[DTDReferralProperty.Source]
            val utmCampaign = utmData[DTDReferralProperty.Campaign]
            val utmContent = utmData[DTDReferralProperty.Content]
            val utmMedium = utmData[DTDReferralProperty.Medium]
            val utmTerm = utmData[DTDReferralProperty.Term]
            val event = ReferrerEvent(
                sessionId,
                utmSource,
                null,
                utmCampaign,
                utmContent,
                utmMedium,
                utmTerm
            )
            eventsService.addEvent(event)
            sendPeopleProperties(false)
            reportService.sendBufferedEvents()
            projectService.isRefererSent = true
        }
    }

    override fun replaceUserId(fromUserId: String, toUserId: String) {
        val usersList = userService.allUsers
        val fromUser: User? = usersList.find { it.userId == fromUserId }
        // Replacement is refused when fromUserId is unknown, when toUserId equals the device
        // identifier, or when both IDs are the same.
        if (fromUser == null) {
            Logger.warning("The userId: [" + fromUserId + "] not found!\n\tReplace not possible!")
            return
        }
        val deviceIdentifier = projectService.deviceIdentifiers.deviceIdentifier
        if (toUserId == deviceIdentifier) {
            Logger.warning("The toUserId matches the device ID [$deviceIdentifier]!\n\tReplace not possible!")
            return
        }
        if (fromUserId == toUserId) {
            Logger.warning("The fromUserId is equal to the toUserId [" + toUserId + "]!\n\tReplace not possible!")
            return
        }

        val oldActiveUserId = userService.activeUserId
        // If toUserId already belongs to a stored user, that user's data is removed first. When
        // that user was active, fromUserId is activated before the removal.
        usersList.find { it.userId == toUserId }?.also {
            if (oldActiveUserId == toUserId) {
                userService.activateUser(fromUserId)
            }
            removeInactiveUsersData(listOf(it))
        }
        userService.replaceUserId(fromUser, toUserId)
        // Because && binds tighter than ||, this reads as (no backend IDs and tracking available)
        // or alwaysNeedRequest.
        if (userService.hasElteNixIds().not() && projectService.getTrackingAvailable() || userService.alwaysNeedRequest()) {
            analyticsConfigService.receiveUserBackendIds()
        }

        // The location is cleared only for a counted, non-default user whose active user ID
        // changed during the replacement.
        if (userService.isDefaultUser.not() && projectService.isUserCounting &&
            oldActiveUserId != userService.activeUserId
        ) {
            userService.clearLocation(true)
        }
        sendDeviceInfo()
        sendBufferedEvents()
        Logger.info("User: [$fromUserId] renamed to [$toUserId]")
    }

    override fun getObfuscatedAccountId(completionHandler: (String?) -> Unit) {
        completionHandler(projectService.obfuscatedAccountId)
    }

    override fun getDeviceIdentifier(completionHandler: (String?) -> Unit) {
        completionHandler(projectService.deviceIdentifiers.deviceIdentifier)
    }

    override fun getParamsCount(): Int {
        return projectService.paramsCount()
    }

    override fun changeUserId(newUserId: String) {
        val oldActiveUserId = userService.activeUserId
        // The whole method does nothing when there is no active user ID.
        if (oldActiveUserId != null) {
            if (oldActiveUserId == newUserId) {
                Logger.warning("The current userId is equal to the new userId [$newUserId]!")
                return
            }

            if (newUserId == projectService.deviceIdentifiers.deviceIdentifier) {
                Logger.warning("The userId matches the deviceId [$newUserId]!\n\tSetting up a userId is not possible")
                return
            }

            // An empty new ID while the default user is active is rejected.
            if (userService.isDefaultUser && newUserId == "") {
                Logger.warning("The current user is already a default user")
                return
            }

            if (!userService.isDefaultUser && projectService.isUserCounting) {
                userService.changeCurBalanceSentMark(false)
            }

            // For a counted, non-default user, the switch snapshots and ends the current session,
            // activates the new ID, clears its location, sends device info again and starts a new
            // session. Otherwise the ID is only activated and the session is left as it is.
            if (!userService.isDefaultUser && projectService.isUserCounting) {
                sessionSnapshot()
                stopActivity()
                userService.activateUser(newUserId)
                userService.clearLocation(true)
                sendDeviceInfo()
                startActivity()
                reportService.sendBufferedEvents()
            } else {
                userService.activateUser(newUserId)
            }

            Logger.info("The userId [" + oldActiveUserId + "] changed to [" + (userService.activeUserId ?: "") + "]!")
            if (userService.isDefaultUser) {
                Logger.debug("Default user activated!")
            }

            // Same precedence as in replaceUserId: backend IDs are requested when none exist and
            // tracking is available, or whenever alwaysNeedRequest holds.
            if (userService.hasElteNixIds().not() && projectService.getTrackingAvailable() ||
                userService.alwaysNeedRequest()
            ) {
                analyticsConfigService.receiveUserBackendIds()
            }
        }
    }

    override fun sendAdImpression(adImpression: ValidateAdImpressionData) {
        // Unlike the other senders, ad revenue events carry no user level.
        activityService.getSessionId()?.also { sessionId ->
            val event = AdRevenueEvent(
                sessionId,
                adImpression.network,
                adImpression.revenue,
                adImpression.placement,
                adImpression.unit,
                getLocationList()
            )
            eventsService.addEvent(event)
        }
    }

    //endregion
}
