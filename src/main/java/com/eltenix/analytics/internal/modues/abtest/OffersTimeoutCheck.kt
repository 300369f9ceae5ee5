/*
 * Checks a pending offer request. While suitable experiments exist and the activation timer is
 * still running, offers are asked for again. Once the timer has expired and the activity is
 * started, a failure is reported, the experiments are marked processed and the module is reset.
 */
package com.eltenix.analytics.internal.modues.abtest

import com.eltenix.analytics.external.abtest.DTDRemoteConfigChangeResult
import com.eltenix.analytics.internal.logger.Logger

internal class OffersTimeoutCheck (private val module: ABTestModule) : () -> Unit {
    override fun invoke() {
        val suitableList = module.suitableExperiments.suitableExperiments
        // With no suitable experiments, no request is pending, so nothing is done.
        if (suitableList.isNotEmpty()){
            if(module.taskService.activationTask.isTimeoutValid()) {
                module.abTestConfigService.receiveAbBackendOffers()
            } else{
                // In the background no failure is reported and the state is left unchanged.
                if (module.activityStarted) {
                    val exception =
                        Exception("[A/B-Test Module] Offer from eltenix not received within the allotted ${module.taskService.activationTask.holdUpTime} seconds")
                    module.remoteConfigListener?.onChanged(DTDRemoteConfigChangeResult.Failure, exception)
                    module.suitableExperiments.markAsProcessed(suitableList)
                    Logger.info("[A/B-Test Module] Suitable experiments [${suitableList}] marked as refused")
                    module.resetState(module)
                }

            }
        }
    }
}
