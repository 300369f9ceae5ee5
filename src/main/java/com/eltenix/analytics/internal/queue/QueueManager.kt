package com.eltenix.analytics.internal.queue

import com.eltenix.analytics.internal.logger.Logger
import java.util.concurrent.Executors

/**
 * The incoming queue: every call of the app and every callback runs on this one thread, in the
 * order it was queued, so the SDK's state is only touched from there.
 */
object QueueManager {
    /**
     * One thread, so tasks run strictly in the order they are queued.
     */
    private val incoming = Executors.newSingleThreadExecutor { Thread(it, "eltenix-incoming") }

    fun runIncoming(task: () -> Unit) {
        incoming.execute {
            try {
                task()
            } catch (e: Exception) {
                Logger.error("A queued task has failed", e)
            }
        }
    }
}
