package com.eltenix.analytics.internal.platform.repository

import android.content.Context
import com.huawei.hms.ads.identifier.AdvertisingIdClient

/**
 * Reads the Huawei advertising id through Huawei's ads identifier client.
 */
internal class HuaweiTokenProvider(context: Context) {
    /**
     * The application context is used, so an Activity passed in is not retained.
     */
    val tokenClient = TokenClient(context.applicationContext)

    class TokenClient(private val context: Context) {
        /**
         * A failed lookup gives a token without id, limited tracking and the failure's message.
         */
        fun getToken(): Token = try {
            val info = AdvertisingIdClient.getAdvertisingIdInfo(context)
            Token(info.id, info.isLimitAdTrackingEnabled, null)
        } catch (e: Exception) {
            // A failure is reported as limited tracking. The class name stands in for a missing
            // message, so the reason is never null.
            Token(null, true, e.message ?: e.javaClass.name)
        }
    }

    class Token(private val tokenId: String?, private val limitAdTracking: Boolean, private val exception: String?) {
        fun getTokenId() = tokenId
        fun isLimitAdTrackingEnabled() = limitAdTracking
        fun getException() = exception
    }
}
