package com.eltenix.analytics.internal.modues.abtest

/**
 * The refresh itself, run on the incoming queue by [ExperimentsRefreshTask].
 */
internal class ExperimentsRefreshWork(private val module: ABTestModule) : () -> Unit {

  /**
   * This does no threading itself. It runs on whatever thread the queue invokes it on.
   */
  override fun invoke() {
    module.refreshExperiments()
  }
}
