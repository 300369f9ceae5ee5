/*
 * Callback that passes the list of inactive experiments unchanged to the remote config service's
 * deleteInactiveExperimentsState.
 */
package com.eltenix.analytics.internal.modues.abtest

import com.eltenix.analytics.internal.domain.events.abTests.Experiment

internal class InactiveExperimentsHandler(private val module: ABTestModule) : (List<Experiment>) -> Unit {

  override fun invoke(inactiveExperiments: List<Experiment>) {
    module.remoteConfigService.deleteInactiveExperimentsState(inactiveExperiments)
  }
}
