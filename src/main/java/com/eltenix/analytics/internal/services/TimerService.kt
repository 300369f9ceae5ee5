package com.eltenix.analytics.internal.services

import com.eltenix.analytics.internal.queue.QueueManager
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

/**
 * Each added task is queued on the incoming queue once a period while the timers run; starting
 * again while running changes nothing.
 */
internal class TimerService : ITimerService {
    private val tasks = mutableListOf<Pair<Long, () -> Unit>>()
    private var scheduler: ScheduledExecutorService? = null

    override fun addTask(periodMillis: Long, task: () -> Unit) {
        // A task added while the timers run is not scheduled until they are stopped and started
        // again.
        tasks.add(periodMillis to task)
    }

    override fun startTimers() {
        if (scheduler != null) return
        scheduler = Executors.newSingleThreadScheduledExecutor { Thread(it, "eltenix-timers") }.apply {
            tasks.forEach { (period, task) ->
                scheduleAtFixedRate({ QueueManager.runIncoming(task) }, period, period, TimeUnit.MILLISECONDS)
            }
        }
    }

    override fun stopTimers() {
        // Pending runs are dropped, but a task already handed to the incoming queue may still run.
        scheduler?.shutdownNow()
        scheduler = null
    }
}
