/*
 * Builds every service at construction time, in the order the properties are declared. The order
 * matters because each initializer reads properties that are already set, and one declared below
 * would still be null. Services share one SqlDatabase, and the A/B services also share one
 * preferences file and one experiments table.
 */
package com.eltenix.analytics.internal.core

import android.content.Context
import com.eltenix.analytics.internal.backend.repository.BackendApi
import com.eltenix.analytics.internal.domain.events.abTests.Experiment
import com.eltenix.analytics.internal.managers.DTDPlatformOwner
import com.eltenix.analytics.internal.managers.IEventController
import com.eltenix.analytics.internal.platform.gateway.DeviceDataGateway
import com.eltenix.analytics.internal.platform.repository.RepositoryProvider
import com.eltenix.analytics.internal.services.AbTestConfigService
import com.eltenix.analytics.internal.services.AbTestRemoteConfigService
import com.eltenix.analytics.internal.services.ActivityService
import com.eltenix.analytics.internal.services.AnalyticsConfigService
import com.eltenix.analytics.internal.services.CurrencyAccrualService
import com.eltenix.analytics.internal.services.EventsService
import com.eltenix.analytics.internal.services.InvolvedExperimentsService
import com.eltenix.analytics.internal.services.LevelResourceService
import com.eltenix.analytics.internal.services.PeopleService
import com.eltenix.analytics.internal.services.ProjectService
import com.eltenix.analytics.internal.services.ReportService
import com.eltenix.analytics.internal.services.SubscriptionService
import com.eltenix.analytics.internal.services.SuitableExperimentsService
import com.eltenix.analytics.internal.services.TaskService
import com.eltenix.analytics.internal.services.TimerService
import com.eltenix.analytics.internal.services.UserConfigService
import com.eltenix.analytics.internal.services.UserService
import com.eltenix.analytics.internal.storage.sqlite.DbTable
import com.eltenix.analytics.internal.storage.sqlite.SqlDatabase

/**
 * Creates every service once, on one database, and hands each its collaborators.
 */
internal class ServicesFactory(
    context: Context,
    appId: String,
    backendApi: BackendApi,
    val repository: RepositoryProvider,
    platformOwner: DTDPlatformOwner,
    eventController: IEventController,
    configHoldUpTime: Double,
    activationHoldUpTime: Double
) : IServicesFactory {
    /**
     * This database is passed to the user, currency, events, report, level and people services and
     * to the experiments table.
     */
    private val db = SqlDatabase(context)
    /**
     * The private preferences file "eltenix_ab" is shared by the remote config and involved
     * experiments services.
     */
    private val abPreferences = context.getSharedPreferences("eltenix_ab", Context.MODE_PRIVATE)
    /**
     * The experiments table is shared by abTestRemoteConfigService and userConfigService, so both
     * see the same stored experiments.
     */
    private val experiments = DbTable(db, "experiments") { Experiment() }

    /**
     * projectService is declared after this line, so the lambda reads it only when invoked.
     * Invoking it while UserService is being constructed would see projectService still null.
     */
    override val userService: UserService = UserService(db) { projectService.deviceIdentifiers.deviceIdentifier }
    override val projectService: ProjectService =
        ProjectService(context, DeviceDataGateway(repository), repository, platformOwner, userService)
    val activityService = ActivityService(context, userService)
    val analyticsConfigService = AnalyticsConfigService(backendApi, appId, projectService, userService)
    val currencyAccrualService = CurrencyAccrualService(db, userService)
    val eventsService = EventsService(db, userService, projectService, eventController)
    override val reportService =
        ReportService(db, userService, projectService, eventsService, eventController, backendApi, appId)
    val levelResourceService = LevelResourceService(db, userService)
    val timerService = TimerService()
    override val peopleService = PeopleService(db, userService)
    val subscriptionService = SubscriptionService(context)

    /**
     * These must stay in this order: suitableExperimentsService takes abTestRemoteConfigService,
     * and abTestConfigService takes suitableExperimentsService.
     */
    override val abTestRemoteConfigService = AbTestRemoteConfigService(experiments, abPreferences, userService)
    override val involvedExperimentsService = InvolvedExperimentsService(abPreferences, userService)
    override val suitableExperimentsService = SuitableExperimentsService(abTestRemoteConfigService)
    override val abTestConfigService =
        AbTestConfigService(backendApi, appId, userService, suitableExperimentsService)
    override val userConfigService = UserConfigService(experiments)
    /**
     * The hold-up times are passed on as given to initialize, in seconds.
     */
    override val taskService = TaskService(configHoldUpTime, activationHoldUpTime)
}
