/*
 * Handles the backend's answer to an offer request on the QueueManager incoming queue. An empty
 * answer means refusal: the suitable experiments are marked refused and the module is reset. If
 * the activation timer is still running, the first involved experiment is cached as the marker and
 * its config is applied. If the timer has expired, a failure is reported and the module is reset,
 * but only while the activity is started.
 */
package com.eltenix.analytics.internal.modues.abtest

import com.eltenix.analytics.external.abtest.DTDRemoteConfigChangeResult
import com.eltenix.analytics.internal.backend.repository.InvolvedExperiment
import com.eltenix.analytics.internal.domain.events.abTests.ExperimentMarker
import com.eltenix.analytics.internal.domain.events.abTests.SuitableExperiments
import com.eltenix.analytics.internal.logger.Logger
import com.eltenix.analytics.internal.queue.QueueManager

internal class OffersHandlerCallback(private val module: ABTestModule) :
    (List<InvolvedExperiment>, SuitableExperiments) -> Unit {


    override fun invoke(involvedExp: List<InvolvedExperiment>, suitableExp: SuitableExperiments) {
        QueueManager.runIncoming {
            // Refused experiments are marked through the remote config service, not just marked
            // processed. The activation timer is stopped before the reset.
            if (involvedExp.isEmpty()) {
                val exception = Exception("[A/B-Test Module] Server refused to conduct the experiment")
                module.remoteConfigListener?.onChanged(DTDRemoteConfigChangeResult.Failure, exception)
                module.taskService.activationTask.stopTask()
                module.remoteConfigService.markAsRefused(suitableExp.experiments)
                module.resetState(module)

                Logger.error("[A/B-Test Module] Suitable experiments [${suitableExp.experiments}] marked as refused")
            } else if (module.taskService.activationTask.isTimeoutValid()) {
                // Only the first involved experiment is used. applyExperimentConfig may still
                // cancel it if its parameters can't be applied.
                involvedExp.firstOrNull()?.also {
                    val experimentMarker = ExperimentMarker(id = it.id, group = it.group)
                    Logger.info("[A/B-Test Module] Offer accept experiment id:[${it.id}] group:[${it.group}]")
                    module.involvedExperiments.cacheExperimentMarker(experimentMarker)
                    module.applyExperimentConfig(experimentMarker)
                }
            } else {
                // In the background nothing is done here, so the listener is not notified.
                if (module.activityStarted) {
                    val exception =
                        Exception("[A/B-Test Module] Offer from eltenix not received within the allotted ${module.taskService.activationTask.holdUpTime} seconds")
                    module.remoteConfigListener?.onChanged(DTDRemoteConfigChangeResult.Failure, exception)
                    module.suitableExperiments.markAsProcessed(suitableExp.experiments)
                    Logger.info("[A/B-Test Module] Suitable experiments [${suitableExp.experiments}] marked as refused")
                    module.resetState(module)
                }
            }
        }
    }
}
