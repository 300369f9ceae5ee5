/*
 * Runs the module's audience search and then its event handler, both with null.
 */
package com.eltenix.analytics.internal.modues.abtest

internal class ClearExperimentsTask(private val module: ABTestModule) : () -> Unit {

  override fun invoke() {
    module.searchAudience(null)
    module.onEventReceived(null)
  }
}
