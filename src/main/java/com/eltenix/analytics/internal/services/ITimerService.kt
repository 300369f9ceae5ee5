package com.eltenix.analytics.internal.services

/**
 * Periodic tasks that run on the incoming queue while the app is active.
 */
internal interface ITimerService {
    /**
     * Adds a task run every [periodMillis] between startTimers and stopTimers.
     */
    fun addTask(periodMillis: Long, task: () -> Unit)

    fun startTimers()

    fun stopTimers()
}
