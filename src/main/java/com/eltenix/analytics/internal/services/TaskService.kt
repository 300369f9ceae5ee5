package com.eltenix.analytics.internal.services

import com.eltenix.analytics.internal.queue.QueueManager
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

/**
 * The config wait and the activation wait, in seconds, timed on one timer thread.
 */
internal class TaskService(configHoldUpTime: Double, activationHoldUpTime: Double) : ITaskService {
    /**
     * One daemon thread times both waits, so a pending wait does not keep the JVM alive.
     */
    private val timer = Executors.newSingleThreadScheduledExecutor { Thread(it, "eltenix-abtest-timer").apply { isDaemon = true } }
    override val configTask: IHoldUpTask = HoldUpTask(configHoldUpTime, timer)
    override val activationTask: IHoldUpTask = HoldUpTask(activationHoldUpTime, timer)
}

/**
 * Each launch replaces the last; the block runs on the incoming queue only if the launch is still
 * the current one there, so a stop queued before it wins.
 */
internal class HoldUpTask(override val holdUpTime: Double, private val timer: ScheduledExecutorService) : IHoldUpTask {
    @Volatile
    private var current: Any? = null

    /**
     * True from a launch until it fires or is stopped.
     */
    override fun isTimeoutValid(): Boolean = current != null

    override fun launchTask(block: () -> Unit) {
        // A fresh object per launch serves as its token. The earlier scheduled run is not
        // cancelled; it fires, finds another token and does nothing.
        val launch = Any()
        current = launch
        timer.schedule({
            QueueManager.runIncoming {
                if (current === launch) {
                    // Cleared before the block runs, so the block can launch again and
                    // isTimeoutValid reads false meanwhile.
                    current = null
                    block()
                }
            }
        }, (holdUpTime * 1000).toLong(), TimeUnit.MILLISECONDS)
    }

    override fun stopTask() {
        current = null
    }
}
