/*
 * Answers device, app and user questions for the SDK and holds its small persistent state. Device
 * data is read from the gateway on each access, while flags, paid order ids, kept device ids and
 * the analytics config go to private preferences. The constructor loads the stored config into
 * Validator, and saveAnalyticsConfig later stores and applies a new one. So Validator.config,
 * which the count properties read, reflects the last saved config or the defaults. Purchase lists
 * are filtered through the same order-id set that markCurrencyPayment writes.
 */
package com.eltenix.analytics.internal.services

import android.content.Context
import com.eltenix.analytics.internal.backend.AnalyticsConfig
import com.eltenix.analytics.internal.managers.DTDPlatformOwner
import com.eltenix.analytics.internal.modues.analytics.ReferrerCallback
import com.eltenix.analytics.internal.modues.analytics.SdkVersionConst
import com.eltenix.analytics.internal.platform.AdvertisingIdResult
import com.eltenix.analytics.internal.platform.ApplicationData
import com.eltenix.analytics.internal.platform.DeviceConstants
import com.eltenix.analytics.internal.platform.DeviceResolution
import com.eltenix.analytics.internal.platform.gateway.DeviceDataGateway
import com.eltenix.analytics.internal.platform.repository.RepositoryProvider
import com.eltenix.analytics.internal.platform.repository.playservice.InstallReferrerStateDispatcher
import com.eltenix.analytics.internal.validator.Validator
import org.json.JSONArray
import org.json.JSONObject
import java.security.MessageDigest

/**
 * Device data comes from the gateway; the flags, the device ids and the last analytics config
 * are kept in the "eltenix_project" preferences. The stored config is put in force at once.
 */
internal class ProjectService(
    context: Context,
    private val gateway: DeviceDataGateway,
    private val repository: RepositoryProvider,
    override val deviseOwner: DTDPlatformOwner,
    private val userService: IUserService
) : IProjectService {
    private val prefs = context.getSharedPreferences("eltenix_project", Context.MODE_PRIVATE)

    /**
     * Runs after prefs is set, since initializers and init blocks run in declaration order; moving
     * this block above prefs would make updateValidator read an uninitialized field.
     */
    init {
        updateValidator()
    }

    override val sdkVersion: String = SdkVersionConst.VALUE
    override val appData: ApplicationData get() = gateway.applicationData
    override val deviceConstants: DeviceConstants get() = gateway.deviceConstants
    override val deviceResolution: DeviceResolution get() = gateway.deviceResolution
    override val advertisingId: AdvertisingIdResult get() = gateway.advertisingIdResult

    /**
     * The device identifier is the android id, or a random one without it; the uuid is the
     * gateway's first udid. Both are kept from their first read on.
     */
    override val deviceIdentifiers: DeviceIdentifiers
        get() = DeviceIdentifiers(
            kept(DEVICE_ID) { deviceConstants.androidId?.takeIf { it.isNotEmpty() } ?: deviceConstants.udid },
            kept(UUID) { deviceConstants.udid },
            userService.activeUser.eltenixId ?: 0L
        )

    /**
     * A SHA-256 hex of the active user id, so the store never sees the id itself.
     */
    override val obfuscatedAccountId: String?
        get() = userService.activeUserId?.let { id ->
            MessageDigest.getInstance("SHA-256").digest(id.toByteArray()).joinToString("") { "%02x".format(it) }
        }

    override val numberOfCurrencies: Int get() = Validator.config.currencyCount
    override val isUserCounting: Boolean get() = Validator.config.userCounting

    override var isRefererSent: Boolean
        get() = prefs.getBoolean(REFERRER_SENT, false)
        set(value) = prefs.edit().putBoolean(REFERRER_SENT, value).apply()

    override fun paramsCount(): Int = Validator.config.paramsCount

    override fun getTrackingAvailable(): Boolean = prefs.getBoolean(TRACKING, true)

    override fun setTrackingAvailable(enabled: Boolean) = prefs.edit().putBoolean(TRACKING, enabled).apply()

    /**
     * Writers build a new set with plus instead of changing the one getStringSet returns, which
     * Android asks callers not to modify.
     */
    private val orderIds: Set<String> get() = prefs.getStringSet(ORDER_IDS, emptySet()) ?: emptySet()

    override fun isCurrencyPaymentMarked(orderId: String): Boolean = orderId in orderIds

    override fun markCurrencyPayment(orderId: String) = prefs.edit().putStringSet(ORDER_IDS, orderIds + orderId).apply()

    /**
     * Drops purchases whose orderId was recorded before and records the rest, so each order passes
     * once. Example: stored {A} and list [A, B] give [B] and store {A, B}.
     */
    override fun gerActualPurchaseList(list: List<JSONObject>): List<JSONObject> {
        val actual = list.filter { !isCurrencyPaymentMarked(it.optString("orderId")) }
        prefs.edit().putStringSet(ORDER_IDS, orderIds + actual.map { it.optString("orderId") }).apply()
        return actual
    }

    /**
     * The JSON keys written here are the ones updateValidator reads back; renaming one on either
     * side makes the stored config fail to parse.
     */
    override fun saveAnalyticsConfig(config: AnalyticsConfig) {
        val exclude = JSONObject()
        config.exclude.forEach { (code, names) -> exclude.put(code, JSONArray(names)) }
        val json = JSONObject()
            .put("userCounting", config.userCounting)
            .put("currencyCount", config.currencyCount)
            .put("paramsCount", config.paramsCount)
            .put("sessionTimeout", config.sessionTimeout)
            .put("alwaysNeedRequest", config.alwaysNeedRequest)
            .put("exclude", exclude)
        prefs.edit().putString(CONFIG, json.toString()).apply()
        // The new config takes effect right away, not only after the next start.
        Validator.update(config)
    }

    override fun updateValidator() {
        // With nothing stored, Validator gets the default AnalyticsConfig.
        val json = prefs.getString(CONFIG, null)?.let { JSONObject(it) } ?: return Validator.update(AnalyticsConfig())
        val exclude = json.getJSONObject("exclude")
        // Arguments go by position, so their order must follow the AnalyticsConfig constructor; a
        // missing key makes the org.json getters throw JSONException.
        Validator.update(
            AnalyticsConfig(
                json.getBoolean("userCounting"),
                json.getInt("currencyCount"),
                json.getInt("paramsCount"),
                json.getLong("sessionTimeout"),
                json.getBoolean("alwaysNeedRequest"),
                exclude.keys().asSequence().associateWith { code ->
                    val names = exclude.getJSONArray(code)
                    List(names.length()) { names.getString(it) }
                }
            )
        )
    }

    override fun getReferrerData(callback: ReferrerCallback) {
        repository.referrerSource.connect(InstallReferrerStateDispatcher(callback, callback))
    }

    /**
     * Returns the stored value under key, or computes it with first, stores it and returns it. A
     * value read once therefore does not change on later reads, even if the device value does.
     */
    private fun kept(key: String, first: () -> String): String =
        prefs.getString(key, null) ?: first().also { prefs.edit().putString(key, it).apply() }

    /**
     * Preference keys; changing one drops the values stored under the old key.
     */
    private companion object {
        const val DEVICE_ID = "deviceIdentifier"
        const val UUID = "uuid"
        const val REFERRER_SENT = "referrerSent"
        const val TRACKING = "trackingAvailable"
        const val ORDER_IDS = "paymentOrderIds"
        const val CONFIG = "analyticsConfig"
    }
}
