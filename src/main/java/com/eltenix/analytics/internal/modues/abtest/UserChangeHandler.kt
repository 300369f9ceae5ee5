/*
 * Resets the module's A/B test state after a user change and starts over, acting only when a
 * remote config listener is set and the project counts users. It stops activation and clears
 * markers, the event provider, temporary experiments and audience data. It then rebuilds the
 * experiment state and refreshes experiments. If a marker is loaded after that, its experiment is
 * applied; otherwise activation restarts, first clearing parameters and reporting a change when
 * the previous user had an involved group.
 */
package com.eltenix.analytics.internal.modues.abtest

import com.eltenix.analytics.external.abtest.DTDRemoteConfigChangeResult
import com.eltenix.analytics.internal.domain.User

internal class UserChangeHandler(private val module: ABTestModule) : (User) -> Unit {

  override fun invoke(prevUser: User) {
    if (module.remoteConfigListener != null && module.projectService.isUserCounting) {
      module.remoteConfigListener?.let {
        module.taskService.activationTask.stopTask()
        module.activationStarted = false
        module.suitableExperiments.removeAudienceCheckMarks()
        module.eventController.setExperimentMarker(null)
        module.eventController.eventProvider = null
        module.involvedExperiments.cacheExperimentMarker(null)
        module.suitableExperiments.clearTemporaryProcessedExperiments()
        module.involvedExperiments.stopActiveExperiment()
        module.remoteConfigService.createExperimentState()
        module.suitableExperiments.resetAudienceState()

        module.refreshExperiments()

        val marker = module.involvedExperiments.tryLoadExperimentMarker()
        if (marker != null) {
          module.applyExperiment(marker)
        } else {
          val isUserHasInvolved = module.involvedExperiments.isUserHasInvolvedGroup(prevUser)
          if (isUserHasInvolved) {
            module.userConfigService.clearRemoteConfigParameters()
            module.remoteConfigListener?.onPrepareToChange()
            module.remoteConfigListener?.onChanged(DTDRemoteConfigChangeResult.Success)
            module.startActivation()
          } else {
            module.startActivation()
          }
        }
      }
    }
  }
}
