/*
 * Task that asks the tracker's activity service to update its last background time.
 */
package com.eltenix.analytics.internal.modues.analytics

internal class UpdateLastBackgroundTimeTask(private val module: AnalyticsTracker) : () -> Unit {

  override fun invoke() {
    module.activityService.updateLastBackgroundTime()
  }
}
