package com.eltenix.google

import android.content.Context
import com.google.android.gms.ads.identifier.AdvertisingIdClient

/**
 * Reads the Google advertising id through Google Play services. It blocks, so it must not run on
 * the main thread (the client refuses it); a device without Play services gives ExceptionData.
 */
class GoogleAdvertising(private val context: Context) {
    fun getAdvertisingId(): AdvertisingData = try {
        val info = AdvertisingIdClient.getAdvertisingIdInfo(context)
        // A null id is passed on as an empty token, and the limit flag is kept as read.
        AdvertisingData.GoogleAdvertisingId(info.id ?: "", info.isLimitAdTrackingEnabled)
    } catch (e: Exception) {
        // Any failure is returned as data, never thrown; the class name stands in when the
        // exception has no message.
        AdvertisingData.ExceptionData(e.message ?: e.javaClass.name)
    }
}

/**
 * The advertising id with its limit flag, or why it could not be read.
 */
sealed class AdvertisingData {
    class GoogleAdvertisingId(private val token: String, private val limitAdTracking: Boolean) : AdvertisingData() {
        fun getToken() = token
        fun isLimitAdTrackingEnabled() = limitAdTracking
    }

    class ExceptionData(private val message: String) : AdvertisingData() {
        fun getMessage() = message
    }
}
