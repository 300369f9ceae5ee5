/*
 * Fills a missing first version with the current app version, then runs the audience search with
 * the user data, and handles a null event when no marker is loaded.
 */
package com.eltenix.analytics.internal.modues.abtest

import com.eltenix.analytics.internal.backend.repository.UserData

internal class UserDataHandler(private val module: ABTestModule) : (UserData) -> Unit {

  override fun invoke(userData: UserData) {
    if (userData.firstVersion == null) {
      userData.firstVersion = module.projectService.appData.appVersion
    }
    module.searchAudience(userData)

    if (module.involvedExperiments.tryLoadExperimentMarker() == null) {
      module.onEventReceived(null)
    }
  }
}
