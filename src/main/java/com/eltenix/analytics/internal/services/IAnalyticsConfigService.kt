package com.eltenix.analytics.internal.services

import com.eltenix.analytics.internal.backend.repository.UserData

/**
 * Asks the backend for the analytics config and for the active user's backend ids.
 */
internal interface IAnalyticsConfigService {
    /**
     * Called with what the backend knows of the user after each identification.
     */
    var userDataHandler: ((UserData) -> Unit)?

    fun receiveAnalyticsConfig()

    /**
     * Stores the ids on the active user, then calls the identifiers callback with the new backend
     * id.
     */
    fun receiveUserBackendIds()

    /**
     * Clears the ids of every stored user.
     */
    fun resetUserBackendIds()

    fun setOnIdentifiersUpdate(callback: ((eltenixUserId: Long) -> Unit)?)
}
