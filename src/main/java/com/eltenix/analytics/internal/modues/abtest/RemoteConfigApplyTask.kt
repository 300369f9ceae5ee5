/*
 * Applies a received remote config. When no experiment marker is loaded, it stops the config task
 * and reports Empty to the listener for a config with no experiments, else Success. It then stops
 * the task again in every case and stores the config and experiments when needed. After that it
 * rebuilds the experiment state and reruns the audience search, handling a null event only if no
 * marker exists afterwards.
 */
package com.eltenix.analytics.internal.modues.abtest

import com.eltenix.analytics.external.abtest.DTDRemoteConfigReceiveResult
import com.eltenix.analytics.internal.backend.repository.RemoteConfig

internal class RemoteConfigApplyTask(private val module: ABTestModule, private val config: RemoteConfig) : () -> Unit {

  override fun invoke() {
    val testingExperiment = config.experiments.firstOrNull { it.testing }
    val hasInvolvedExperiment = module.involvedExperiments.tryLoadExperimentMarker() != null
    // Report the result only while the config wait is still valid or has no hold-up time
    if (!hasInvolvedExperiment &&
      (module.taskService.configTask.isTimeoutValid() || module.taskService.configTask.holdUpTime == 0.0)) {
      module.taskService.configTask.stopTask()
      module.remoteConfigListener?.onReceived(
        if (config.experiments.isEmpty()) DTDRemoteConfigReceiveResult.Empty
        else DTDRemoteConfigReceiveResult.Success
      )
    }
    module.taskService.configTask.stopTask()

    val cacheProjectVersion = module.remoteConfigService.abTestsProjectVersion

    if (cacheProjectVersion != null) {
      // Reapplied only on a new project version or a testing experiment; for example, cached 3 and
      // received 3 with none testing skips both applies.
      if (cacheProjectVersion != config.projectVersion || testingExperiment != null) {
        module.remoteConfigService.applyRemoteConfig(config)
        module.remoteConfigService.applyExperiments(config.experiments)
      }
    } else {
      module.remoteConfigService.applyRemoteConfig(config)
      module.remoteConfigService.applyExperiments(config.experiments)
    }

    module.remoteConfigService.createExperimentState()
    module.searchAudience(null)

    val experimentMarker = module.involvedExperiments.tryLoadExperimentMarker()
    if (experimentMarker == null) {
      module.onEventReceived(null)
    }
  }
}
