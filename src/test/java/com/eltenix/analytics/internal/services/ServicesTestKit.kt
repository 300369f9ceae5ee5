package com.eltenix.analytics.internal.services

import android.content.Context
import com.eltenix.analytics.internal.backend.repository.BackendApi
import com.eltenix.analytics.internal.backend.repository.BackendMessage
import com.eltenix.analytics.internal.backend.repository.ReportResult
import com.eltenix.analytics.internal.managers.DTDPlatformOwner
import com.eltenix.analytics.internal.managers.EventController
import com.eltenix.analytics.internal.platform.gateway.DeviceDataGateway
import com.eltenix.analytics.internal.platform.repository.RepositoryProvider
import com.eltenix.analytics.internal.storage.sqlite.SqlDatabase
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.lang.reflect.Proxy

/** Test double: a BackendApi whose sendReport answers with the next of [reportResults] and keeps what it was sent. */
internal class FakeReportBackend(vararg reportResults: ReportResult) {
    /**
     * Results are used in order. removeFirst throws once they run out, so an unplanned send fails
     * the test.
     */
    private val results = ArrayDeque(reportResults.toList())
    val sent = mutableListOf<Pair<String, BackendMessage>>()

    val api: BackendApi = Proxy.newProxyInstance(BackendApi::class.java.classLoader, arrayOf(BackendApi::class.java)) { _, method, args ->
        check(method.name == "sendReport") { "unused: ${method.name}" }
        // Kept as (third argument, second argument): the string first, then the message.
        sent.add(args[2] as String to args[1] as BackendMessage)
        results.removeFirst()
    } as BackendApi
}

/** The services of one test on a fresh database, made as ServicesFactory makes them. */
internal class ServicesTestKit(backendApi: BackendApi) {
    val context: Context = RuntimeEnvironment.getApplication().also {
        // The test host has no install record of its own package; the store's one is given here.
        shadowOf(it.packageManager).setInstallSourceInfo(it.packageName, "com.android.vending", "com.android.vending")
    }
    val db = SqlDatabase(context, "services-test.db")
    val repository = RepositoryProvider(context)
    val eventController = EventController()
    /**
     * The lambda reads projectService only when called. projectService is made on the next line,
     * so a call during construction would find it unset.
     */
    val userService: UserService = UserService(db) { projectService.deviceIdentifiers.deviceIdentifier }
    val projectService = ProjectService(context, DeviceDataGateway(repository), repository, DTDPlatformOwner.Google, userService)
    val eventsService = EventsService(db, userService, projectService, eventController)
    /**
     * "app-1" is the application key every report here is made with.
     */
    val reportService = ReportService(db, userService, projectService, eventsService, eventController, backendApi, "app-1")
    val currencyAccrualService = CurrencyAccrualService(db, userService)
    val levelResourceService = LevelResourceService(db, userService)
    val peopleService = PeopleService(db, userService)
}
