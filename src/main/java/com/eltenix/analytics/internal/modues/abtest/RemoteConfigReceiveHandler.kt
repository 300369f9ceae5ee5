/*
 * Callback for a received remote config that queues a RemoteConfigApplyTask on the incoming queue
 * rather than applying it here.
 */
package com.eltenix.analytics.internal.modues.abtest

import com.eltenix.analytics.internal.backend.repository.RemoteConfig
import com.eltenix.analytics.internal.queue.QueueManager

internal class RemoteConfigReceiveHandler(private val module: ABTestModule) : (RemoteConfig) -> Unit {

  override fun invoke(config: RemoteConfig) {
    QueueManager.runIncoming(RemoteConfigApplyTask(module, config))
  }
}
