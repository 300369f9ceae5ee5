package com.eltenix.analytics.internal.services

import android.content.Context

/**
 * The restore mark is kept for the device in the "eltenix_subscriptions" preferences.
 */
internal class SubscriptionService(context: Context) : ISubscriptionService {
    private val prefs = context.getSharedPreferences("eltenix_subscriptions", Context.MODE_PRIVATE)

    /**
     * True until the mark is written. Nothing here clears the mark.
     */
    override val isNeedRestoreHistory: Boolean
        get() = !prefs.getBoolean(RESTORED, false)

    override fun markAsSendRestoredHistory() = prefs.edit().putBoolean(RESTORED, true).apply()

    private companion object {
        const val RESTORED = "historyRestored"
    }
}
