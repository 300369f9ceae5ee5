package com.eltenix.analytics.internal.modues.analytics

internal class UpdateLastBackgroundTimeTask(private val module: AnalyticsModule) : () -> Unit {

  /**
   * Runs on whatever thread invokes it; nothing here queues the work.
   */
  override fun invoke() {
    module.core.activityService.updateLastBackgroundTime()
  }
}
