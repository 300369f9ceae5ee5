/*
 * Turns each user's buffered events into stored reports and sends the stored ones to the backend.
 * A send first packs every user's events into new rows, then tries every row in the table, so
 * reports that failed earlier are retried along with the new ones. A row is deleted only once the
 * backend reports it sent.
 */
package com.eltenix.analytics.internal.services

import com.eltenix.analytics.internal.backend.repository.BackendApi
import com.eltenix.analytics.internal.backend.repository.BackendMessage
import com.eltenix.analytics.internal.backend.repository.ReportResult
import com.eltenix.analytics.internal.domain.User
import com.eltenix.analytics.internal.domain.events.reports.PackageInfo
import com.eltenix.analytics.internal.domain.events.reports.PackagesEvent
import com.eltenix.analytics.internal.logger.Logger
import com.eltenix.analytics.internal.managers.IEventController
import com.eltenix.analytics.internal.storage.EventParam
import com.eltenix.analytics.internal.storage.sqlite.DbTable
import com.eltenix.analytics.internal.storage.sqlite.SqlDatabase
import com.eltenix.analytics.internal.storage.sqlite.SqlValue

/**
 * Reports in the "reports" table: each keeps its packed JSON and uuid until the backend took it.
 */
internal class ReportService(
    db: SqlDatabase,
    private val userService: IUserService,
    private val projectService: IProjectService,
    private val eventsService: IEventsService,
    private val eventController: IEventController,
    private val backendApi: BackendApi,
    private val appId: String
) : IReportService {
    /**
     * The factory gives the empty model the table reads its columns from, and the model it fills
     * for each row.
     */
    private val reports = DbTable(db, "reports") { PackagesEvent(packages = emptyList()) }

    override fun sendBufferedEvents() {
        if (!eventController.isReportSendingEnable()) return
        val users = userService.allUsers
        users.forEach { user -> eventsService.packEvents(user) { events -> storeReport(user, events) } }
        for (report in reports.selectAll()) {
            // A report whose user is not in the users table is skipped and stays stored.
            val user = users.firstOrNull { it.idKey == report.userId } ?: continue
            // The message carries the identifiers of the report's own user, not those of the
            // active one.
            val message = BackendMessage(report.packagesJson ?: continue, userService.identifiers(user))
            when (backendApi.sendReport(appId, message, report.uuid)) {
                ReportResult.Sent -> reports.delete(report)
                ReportResult.Failed -> Logger.warning("Report [${report.uuid}] is kept to be sent again")
            }
        }
    }

    private fun storeReport(user: User, events: List<String>) {
        val appData = projectService.appData
        val packageInfo = PackageInfo(
            projectService.deviceConstants.language,
            appData.appVersion,
            appData.appBuildVersion.toString(),
            projectService.sdkVersion,
            appData.sdkCodeVersion,
            appData.bundle,
            appData.engine,
            appData.installationSource,
            events
        )
        val report = PackagesEvent(userId = user.idKey, packages = listOf(packageInfo))
        // The JSON is taken once before insert, so the stored row holds the text that
        // sendBufferedEvents sends later.
        report.packagesJson = report.json
        reports.insert(report)
    }

    override fun removeAllReports() = reports.deleteAll()

    override fun removeInactiveUsers(users: List<User>) {
        // Report rows keep the user's idKey as userId, so one delete per user removes all of that
        // user's reports.
        users.forEach { reports.deleteWhere(listOf(EventParam("userId", SqlValue.SqlLong(it.idKey)))) }
    }
}
