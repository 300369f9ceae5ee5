/*
 * When no experiment marker is loaded, handles a remote config failure: it logs the exception,
 * reports Failure with it to the listener, then calls the module's failure handling.
 */
package com.eltenix.analytics.internal.modues.abtest

import com.eltenix.analytics.external.abtest.DTDRemoteConfigChangeResult
import com.eltenix.analytics.internal.logger.Logger

internal class RemoteConfigErrorHandler(private val module: ABTestModule) : (Exception) -> Unit {

  override fun invoke(e: Exception) {
    if (module.involvedExperiments.tryLoadExperimentMarker() == null) {
      Logger.error("", e)
      module.remoteConfigListener?.onChanged(DTDRemoteConfigChangeResult.Failure, e)
      module.handleRemoteConfigFailure()
    }
  }
}
