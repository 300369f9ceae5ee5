package com.eltenix.analytics.internal.services

import com.eltenix.analytics.internal.backend.AnalyticsConfig
import com.eltenix.analytics.internal.managers.DTDPlatformOwner
import com.eltenix.analytics.internal.modues.analytics.ReferrerCallback
import com.eltenix.analytics.internal.platform.AdvertisingIdResult
import com.eltenix.analytics.internal.platform.ApplicationData
import com.eltenix.analytics.internal.platform.DeviceConstants
import com.eltenix.analytics.internal.platform.DeviceResolution
import org.json.JSONObject

/**
 * The device's identifiers, kept for the device; [eltenixId] is the active user's backend id, 0
 * while unknown.
 */
internal data class DeviceIdentifiers(
    val deviceIdentifier: String,
    val uuid: String,
    val eltenixId: Long
)

/**
 * What the SDK knows of the app and the device, with the flags kept for the device.
 */
internal interface IProjectService {
    val sdkVersion: String
    val appData: ApplicationData
    val deviceConstants: DeviceConstants
    val deviceResolution: DeviceResolution
    val advertisingId: AdvertisingIdResult
    val deviceIdentifiers: DeviceIdentifiers
    val deviseOwner: DTDPlatformOwner
    val obfuscatedAccountId: String?
    val numberOfCurrencies: Int
    val isUserCounting: Boolean
    /**
     * Stays set for the device across users.
     */
    var isRefererSent: Boolean

    fun paramsCount(): Int

    /**
     * While false, every event is dropped before it is stored.
     */
    fun getTrackingAvailable(): Boolean

    fun setTrackingAvailable(enabled: Boolean)

    fun isCurrencyPaymentMarked(orderId: String): Boolean

    fun markCurrencyPayment(orderId: String)

    /**
     * The purchases whose orderId is not marked yet; they are marked now.
     */
    fun gerActualPurchaseList(list: List<JSONObject>): List<JSONObject>

    /**
     * Stores the config and puts it in force.
     */
    fun saveAnalyticsConfig(config: AnalyticsConfig)

    /**
     * Puts the stored config (or the default one) in force in the Validator.
     */
    fun updateValidator()

    /**
     * The answer comes through the callback.
     */
    fun getReferrerData(callback: ReferrerCallback)
}
