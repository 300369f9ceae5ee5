/*
 * Drives the A/B test flow for one listener. It restores stored experiment state, waits for the
 * remote config, and then either reapplies a stored experiment marker or watches reported events
 * through the event controller's provider. When an event matches suitable experiments, report
 * sending is frozen, backend offers are requested, and an activation timer limits the wait.
 * Cancelling or resetting clears the marker and remote parameters, installs an EventObjectHandler,
 * and resumes reporting. The flags configTimedOut, activityStarted and activationStarted are also
 * read by OffersHandlerCallback and OffersTimeoutCheck. The listener hears onReceived, then
 * onPrepareToChange, then onChanged.
 */
package com.eltenix.analytics.internal.modues.abtest

import com.eltenix.analytics.external.abtest.DTDRemoteConfigChangeResult
import com.eltenix.analytics.external.abtest.DTDRemoteConfigListener
import com.eltenix.analytics.external.abtest.DTDRemoteConfigReceiveResult
import com.eltenix.analytics.internal.backend.repository.UserData
import com.eltenix.analytics.internal.core.IServicesFactory
import com.eltenix.analytics.internal.domain.EventObject
import com.eltenix.analytics.internal.domain.events.abTests.AudienceContext
import com.eltenix.analytics.internal.domain.events.abTests.ExperimentMarker
import com.eltenix.analytics.internal.domain.events.people.PropertiesEvent
import com.eltenix.analytics.internal.logger.Logger
import com.eltenix.analytics.internal.managers.IEventController

internal class ABTestModule(
    servicesFactory: IServicesFactory,
    val eventController: IEventController
) : ABTestModuleContract {
    /**
     * These services all come from the one factory passed in, and the helper classes reach them
     * through this module.
     */
    val abTestConfigService = servicesFactory.abTestConfigService
    val remoteConfigService = servicesFactory.abTestRemoteConfigService
    val involvedExperiments = servicesFactory.involvedExperimentsService
    val suitableExperiments = servicesFactory.suitableExperimentsService
    val userConfigService = servicesFactory.userConfigService
    val taskService = servicesFactory.taskService
    val reportService = servicesFactory.reportService
    val userService = servicesFactory.userService
    val projectService = servicesFactory.projectService
    val peopleService = servicesFactory.peopleService

    /**
     * Callback notified about the stages of receiving and applying the remote config
     */
    var remoteConfigListener: DTDRemoteConfigListener? = null

    /**
     * Becomes true when the config wait expires. Nothing in this class sets it back, so later
     * event and audience searches are skipped.
     */
    var configTimedOut = false
    /**
     * Reads true while the app is in the foreground. Offer timeouts report a failure only while it
     * is true.
     */
    var activityStarted = true
    var activationStarted = false

    /**
     * Current application context testing activation point
     **/
    override fun activate() {
        // With no cached marker, the user is not in any experiment, so there is nothing to
        // activate.
        involvedExperiments.cacheExperimentMarker ?: run {
            Logger.warning("[A/B-Test Module] Current user is not involved into the experiment")
            return
        }
        if (involvedExperiments.isActiveExperimentStarted()) {
            Logger.warning("[A/B-Test Module] Involved experiment is already active")
            return
        }

        // Stops the activation timer first, so its expiry can't cancel the experiment and reset
        // state after activation.
        taskService.activationTask.stopTask()
        involvedExperiments.startActiveExperiment()
        involvedExperiments.activateExperimentMarker()
        val experimentMarker = involvedExperiments.tryLoadExperimentMarker()
        eventController.setExperimentMarker(experimentMarker)
        // Removing the provider ends the event search while an experiment is active.
        eventController.eventProvider = null
        resumeReporting()
    }

    /**
     * Current application context testing reset configuration point
     **/
    override fun resetConfiguration() {
        // An involved experiment is cancelled in preference to the suitable ones, and only one of
        // the two groups is cancelled.
        val involvedMarker = involvedExperiments.tryLoadExperimentMarker()
        val suitableList = suitableExperiments.suitableExperiments
        if (involvedMarker != null) {
            cancelExperiments(listOf(involvedMarker.id))
            Logger.warning("[A/B-Test Module] Involved experiment [${involvedMarker.id}] canceled!")
        } else if (suitableList.isNotEmpty()) {
            cancelExperiments(suitableList)
            Logger.warning("[A/B-Test Module] Offer request aborted, suitable experiments [$suitableList] canceled!")
        } else {
            Logger.warning("[A/B-Test Module] Unable to reset configuration, no suitable experiment found")
        }
    }

    /**
     * Deletes expired experiments, checks the audience with no user data, and asks for the config.
     * A config wait that is already running is kept as it is. A new timer starts only when
     * holdUpTime is above 0.
     */
    fun startConfigWaitTimer() {
        remoteConfigService.deleteExpiredExperiments()
        searchAudience(null)
        abTestConfigService.receiveABConfig()
        if (taskService.configTask.isTimeoutValid()) {
            return
        }
        if (taskService.configTask.holdUpTime > 0.0) {
            taskService.configTask.launchTask {
                // Setting this flag makes onEventReceived and searchAudience return early from now
                // on.
                configTimedOut = true
                remoteConfigListener?.onReceived(DTDRemoteConfigReceiveResult.Failure)
                Logger.debug("[A/B-Test Module] ABTestLogic is stopped, because a config timer is expired")
            }
        }
    }

    fun resumeReporting() {
        // Releases the frozen event, re-enables sending, and then flushes the buffered events.
        eventController.clearFreezedEvent()
        eventController.startReportSending()
        reportService.sendBufferedEvents()
    }

    fun installEventProvider() {
        // Runs one search with no event before any event arrives, and then routes each event to
        // onEventReceived.
        onEventReceived(null)
        eventController.eventProvider = { eventObject: EventObject ->
            onEventReceived(eventObject)
        }
    }

    override val config: Map<String, Any>
        get() = userConfigService.userConfig

    override fun startActivity() {
        activityStarted = true
        // Once a marked experiment is found, there is no need to search events again.
        if (involvedExperiments.isMarkedExperimentFound()) {
            return
        }
        // An existing provider, such as an EventObjectHandler, is kept and not replaced.
        if (eventController.eventProvider == null) {
            eventController.eventProvider = { eventObject: EventObject ->
                onEventReceived(
                    eventObject
                )
            }
        }
    }

    override fun stopActivity() {
        activityStarted = false
        // A running activation wait means an offer is pending. Going to the background aborts it,
        // marks the suitable experiments as processed, and clears the marker. A failure is
        // reported only if no marker had been cached yet.
        if (taskService.activationTask.isTimeoutValid()) {
            taskService.activationTask.stopTask()
            resumeReporting()
            userConfigService.clearRemoteConfigParameters()
            suitableExperiments.markAsProcessed(suitableExperiments.suitableExperiments)
            if (involvedExperiments.cacheExperimentMarker == null) {
                val exception = Exception("[A/B-Test Module] Offer refused, because application enter background")
                remoteConfigListener?.onChanged(DTDRemoteConfigChangeResult.Failure, exception)
            }
            involvedExperiments.clearExperimentMarker()
        }
        // The provider is removed in every case, so no searching happens in the background.
        eventController.eventProvider = null
    }

    /**
     * Used at start when a marker is stored. It pauses sending, ends the config wait, and starts
     * the activation timer. The timer's expiry marks the experiment processed and resets state.
     * The listener then hears Success and prepare before the config is applied.
     */
    fun applyExperiment(experiment: ExperimentMarker) {
        eventController.stopReportSending()
        taskService.configTask.stopTask()
        taskService.activationTask.launchTask {
            involvedExperiments.tryLoadExperimentMarker()?.also {
                Logger.error("[A/B-Test Module] Involved experiment [${it.id}] was cancelled.\n\tReason: time is over")
                suitableExperiments.markAsProcessed(listOf(it.id))
            } ?: run {
                Logger.error("[A/B-Test Module] Init activation task error: involved experiment is loose")
            }
            resetState(this)
        }
        remoteConfigListener?.onReceived(DTDRemoteConfigReceiveResult.Success)
        remoteConfigListener?.onPrepareToChange()
        applyExperimentConfig(experiment)
    }

    fun applyExperimentConfig(experiment: ExperimentMarker) {
        // A false result means the experiment's parameters could not be applied. The experiment is
        // then cancelled and a failure goes to the listener.
        if (userConfigService.toRemoteConfigParameters(experiment)) {
            remoteConfigListener?.onChanged(DTDRemoteConfigChangeResult.Success)
        } else {
            val exception = Exception("[A/B-Test Module] Involved experiment [${experiment.id}] was cancelled.\n\tReason: remote configuration intersection error")
            cancelExperiments(listOf(experiment.id))
            remoteConfigListener?.onChanged(DTDRemoteConfigChangeResult.Failure, exception)
        }
    }

    /**
     * Unlike resetState, this also stops the activation timer and marks the given ids processed.
     * It then runs ExperimentsResetTask after reporting has resumed.
     */
    fun cancelExperiments(experiments: List<Long>) {
        taskService.activationTask.stopTask()
        suitableExperiments.markAsProcessed(experiments)
        eventController.setExperimentMarker(null)
        userConfigService.clearRemoteConfigParameters()
        involvedExperiments.clearExperimentMarker()
        eventController.eventProvider = EventObjectHandler(this)
        resumeReporting()
        ExperimentsResetTask(this)()
    }

    /**
     * Acts on the module passed in rather than on this one. The timer callbacks and
     * OffersHandlerCallback pass the module here.
     */
    fun resetState(module: ABTestModule) {
        module.userConfigService.clearRemoteConfigParameters()
        module.involvedExperiments.clearExperimentMarker()
        module.eventController.eventProvider = EventObjectHandler(module)
        module.resumeReporting()
    }

    /**
     * The guards run in this order: config timed out, marked experiment already found, then no
     * match or sending disabled. The search runs even when sending is disabled, but its result is
     * then ignored.
     */
    fun onEventReceived(eventObject: EventObject?) {

        if (configTimedOut) {
            return
        }
        if (involvedExperiments.isMarkedExperimentFound()) {
            return
        }
        val suitable = suitableExperiments.searchSuitableExperiments(eventObject)
        if (!eventController.isReportSendingEnable() || suitable.isEmpty()) {
            return
        }

        Logger.info("[A/B-Test Module] Suitable experiment is found!")

        // The matching event is held by the controller. Events buffered before it are flushed, and
        // then sending stops until the offer is resolved.
        eventObject?.also {
            eventController.freezeEvent(it)
        }

        reportService.sendBufferedEvents()
        eventController.stopReportSending()
        // Removing the provider stops further searches while the offer is pending.
        eventController.eventProvider = null
        suitableExperiments.addSuitableExperiments(suitable)
        // The config wait counts as answered only if it was still running, and only then is
        // Success reported.
        if (taskService.configTask.isTimeoutValid()) {
            taskService.configTask.stopTask()
            remoteConfigListener?.onReceived(DTDRemoteConfigReceiveResult.Success)
        }
        remoteConfigListener?.onPrepareToChange()
        // If no offer is accepted before this timer expires, any involved experiment is marked
        // processed and the module is reset.
        taskService.activationTask.launchTask {
            involvedExperiments.tryLoadExperimentMarker()?.also {
                suitableExperiments.markAsProcessed(listOf(it.id))
                Logger.warning("[A/B-Test Module] Involved experiment [${it.id}] was cancelled.\n\tReason: time is over")
            }
            resetState(this)
        }
        abTestConfigService.receiveAbBackendOffers()
    }

    fun searchAudience(userData: UserData?) {
        if (configTimedOut) {
            return
        }
        val level = userService.getUserLevel()
        val userParams = peopleService.getParameters(true)
        // The audience check uses a properties event built from the user level, 0L, the people
        // parameters and null, together with device size, language and country.
        val updateEvent = PropertiesEvent(level, 0L, userParams, null)

        val screenInches = projectService.deviceResolution.screenInches
        val language = projectService.deviceConstants.language
        val segmentationSource = remoteConfigService.userProperties?.country
        val audienceContext = AudienceContext(screenInches, segmentationSource, language, null, userService.getUserLevel())
        // Old audience check marks are cleared before the audience state is updated.
        suitableExperiments.removeAudienceCheckMarks()
        suitableExperiments.updateActiveAudienceState(audienceContext, updateEvent, userData)
    }

    /**
     * The start with the app's listener: the stored experiments, the config wait, then the
     * involved experiment resumed or the event search started.
     */
    fun start(listener: DTDRemoteConfigListener) {
        // The listener is set first, because the config timer and applyExperiment notify it.
        remoteConfigListener = listener
        remoteConfigService.createExperimentState()
        startConfigWaitTimer()
        // A stored marker is reapplied. Otherwise the event search starts.
        involvedExperiments.tryLoadExperimentMarker()?.let { applyExperiment(it) } ?: startActivation()
    }

    /**
     * Asks the config again, for a new user or new backend ids; a config wait already running is kept.
     */
    fun refreshExperiments() {
        startConfigWaitTimer()
    }

    fun startActivation() {
        // Ensures the provider and the initial no-event search happen only once. Nothing in this
        // class clears the flag.
        if (activationStarted) {
            return
        }
        activationStarted = true
        installEventProvider()
    }

    /**
     * The config could not be received: the wait ends and the stored experiments are searched.
     */
    fun handleRemoteConfigFailure() {
        // Stopping the timer keeps its expiry from reporting Failure and setting configTimedOut.
        taskService.configTask.stopTask()
        ClearExperimentsTask(this)()
    }

    /**
     * The backend ids changed, so the experiments are asked again with them.
     */
    override fun notifyEltenixId() {
        // The listener is non-null only after start has run, so a refresh before start does
        // nothing.
        if (remoteConfigListener != null) {
            ExperimentsRefreshTask(this)()
        }
    }
}
