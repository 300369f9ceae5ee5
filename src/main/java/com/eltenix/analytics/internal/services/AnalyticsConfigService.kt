/*
 * Builds one request body from the SDK and app versions and the active user's identifiers, and
 * sends it to the backend either to fetch the analytics config or to identify the user. A fetched
 * config goes to the project service to be stored. An identification result is written onto the
 * active user and saved, and only then passed to the identifiers callback and to the user data
 * handler, in that order. Resetting clears the backend ids on every stored user.
 */
package com.eltenix.analytics.internal.services

import com.eltenix.analytics.internal.backend.AnalyticsConfig
import com.eltenix.analytics.internal.backend.repository.BackendApi
import com.eltenix.analytics.internal.backend.repository.BackendIds
import com.eltenix.analytics.internal.backend.repository.BackendMessage
import com.eltenix.analytics.internal.backend.repository.UserData
import com.eltenix.analytics.internal.logger.Logger
import org.json.JSONObject

/**
 * Config and identification requests, both made for the active user on the calling thread.
 */
internal class AnalyticsConfigService(
    private val backendApi: BackendApi,
    private val appId: String,
    private val projectService: IProjectService,
    private val userService: IUserService
) : IAnalyticsConfigService {
    override var userDataHandler: ((UserData) -> Unit)? = null

    private var onIdentifiersUpdate: ((eltenixUserId: Long) -> Unit)? = null

    /**
     * Built anew for each request, so it carries the versions and identifiers current at the time
     * of the call.
     */
    private fun message() = BackendMessage(
        JSONObject()
            .put("sdkVersion", projectService.sdkVersion)
            .put("appVersion", projectService.appData.appVersion)
            .toString(),
        userService.identifiers()
    )

    /**
     * A config that is not received leaves the stored one in force.
     */
    override fun receiveAnalyticsConfig() {
        // Any result that is not an AnalyticsConfig is only logged.
        when (val config = backendApi.fetchConfig(appId, message())) {
            is AnalyticsConfig -> projectService.saveAnalyticsConfig(config)
            else -> Logger.warning("The analytics config is not received: $config")
        }
    }

    /**
     * Backend ids go on the active user and clear its previous id, since the backend knows the
     * new one now.
     */
    override fun receiveUserBackendIds() {
        // The user is read before the request is sent, so the ids are written to the user that was
        // active when it went out.
        val user = userService.activeUser
        when (val result = backendApi.identify(appId, message())) {
            is BackendIds -> {
                user.eltenixId = result.eltenixId
                user.crossPlatformEltenixId = result.crossPlatformEltenixId
                user.eltenixIdTimestamp = result.eltenixIdTimestamp
                user.previousUserId = null
                userService.saveUser(user)
                // Runs after the user is saved, so the callback sees the new ids already stored.
                onIdentifiersUpdate?.invoke(result.eltenixId)
                // Runs only when the result carries user data and a handler is set.
                result.userData?.let { userDataHandler?.invoke(it) }
            }
            else -> Logger.warning("The user is not identified: $result")
        }
    }

    override fun resetUserBackendIds() {
        // This covers every stored user, not only the active one, and previousUserId is left as it
        // is.
        userService.allUsers.forEach { user ->
            user.eltenixId = null
            user.crossPlatformEltenixId = null
            user.eltenixIdTimestamp = null
            userService.saveUser(user)
        }
    }

    override fun setOnIdentifiersUpdate(callback: ((eltenixUserId: Long) -> Unit)?) {
        onIdentifiersUpdate = callback
    }
}
