/*
 * Sends SDK messages to logcat at four levels, all under the tag EltenixAnalytics. Each call
 * passes its optional throwable on to Log, which prints it with its stack trace.
 */
package com.eltenix.analytics.internal.logger

import android.util.Log

/**
 * The SDK's log, written to logcat under one tag.
 */
object Logger {
    private const val TAG = "EltenixAnalytics"

    fun error(message: String, e: Throwable? = null) {
        Log.e(TAG, message, e)
    }

    fun warning(message: String, e: Throwable? = null) {
        Log.w(TAG, message, e)
    }

    fun info(message: String, e: Throwable? = null) {
        Log.i(TAG, message, e)
    }

    fun debug(message: String, e: Throwable? = null) {
        Log.d(TAG, message, e)
    }
}
