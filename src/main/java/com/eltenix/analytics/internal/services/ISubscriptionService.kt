package com.eltenix.analytics.internal.services

/**
 * Whether the subscription history of the device still has to be restored.
 */
internal interface ISubscriptionService {
    val isNeedRestoreHistory: Boolean

    fun markAsSendRestoredHistory()
}
