package com.eltenix.analytics.internal.services

import com.eltenix.analytics.internal.domain.User

/**
 * Reports: the stored events of each user packed into one report and sent to the backend.
 */
internal interface IReportService {
    /**
     * Packs the stored events into reports and sends every stored report; a report that fails
     * stays stored and goes with the next call.
     */
    fun sendBufferedEvents()

    /**
     * Reports still unsent are lost.
     */
    fun removeAllReports()

    fun removeInactiveUsers(users: List<User>)
}
