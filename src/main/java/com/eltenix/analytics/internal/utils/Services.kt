package com.eltenix.analytics.internal.utils

import android.content.Context
import android.content.Intent

/**
 * Starts and stops the [SessionService] with the app's activity.
 */
internal class Services(private val context: Context) {

    fun startSessionService() {
        // Starting again while the service runs creates no second instance.
        context.startService(Intent(context, SessionService::class.java))
    }

    fun stopSessionService() {
        context.stopService(Intent(context, SessionService::class.java))
    }
}
