/*
 * Queues a new ExperimentsRefreshWork for the module on the incoming queue instead of refreshing
 * inline.
 */
package com.eltenix.analytics.internal.modues.abtest

import com.eltenix.analytics.internal.queue.QueueManager

internal class ExperimentsRefreshTask(private val module: ABTestModule) : () -> Unit {

  override fun invoke() {
    QueueManager.runIncoming(ExperimentsRefreshWork(module))
  }
}
