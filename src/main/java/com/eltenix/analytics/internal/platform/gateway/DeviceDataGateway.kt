/*
 * Gathers facts about the app, the device, the display and advertising identity from Android APIs
 * and the injected repository. Each fact sits in its own property wrapped in Kotlin's default
 * synchronized lazy. Each property is computed on first access and then kept for the life of the
 * gateway, so values such as the random udid, the time zone offset and the advertising id stay
 * fixed from that moment. The properties do not read one another. Each reaches Android through the
 * repository's context, display or identifier providers.
 */
package com.eltenix.analytics.internal.platform.gateway

import android.Manifest
import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.wifi.WifiManager
import android.os.Build
import android.os.RemoteException
import android.provider.Settings
import androidx.core.content.ContextCompat
import com.eltenix.analytics.internal.domain.events.abTests.toAb
import com.eltenix.analytics.internal.modues.analytics.SdkVersionConst
import com.eltenix.analytics.internal.platform.ApplicationData
import com.eltenix.analytics.internal.platform.DeviceConstants
import com.eltenix.analytics.internal.platform.DeviceResolution
import com.eltenix.analytics.internal.platform.AdvertisingIdResult
import com.eltenix.analytics.internal.platform.HuaweiTokenData
import com.eltenix.analytics.internal.platform.repository.HuaweiTokenProvider
import com.eltenix.analytics.internal.platform.repository.RepositoryProvider
import com.eltenix.analytics.internal.platform.repository.android.AndroidContextProvider
import com.eltenix.analytics.internal.platform.repository.android.Size
import com.eltenix.analytics.internal.platform.repository.utils.RootDetector
import com.eltenix.google.AdvertisingData
import com.eltenix.google.GoogleAdvertising
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.UUID
import kotlin.math.max
import kotlin.math.min

internal class DeviceDataGateway(
    private val repository: RepositoryProvider
) {

    /**
     * A failed version-name lookup yields an empty string rather than an exception. The last three
     * arguments are the SDK version constant, a fixed 1L and the fixed string "Unity".
     */
    val applicationData by lazy {
        val appInstallInfo = repository.applicationHolder.androidApplication
        ApplicationData(
            try {
                appInstallInfo.context
                    .packageManager
                    .getPackageInfo(appInstallInfo.context.packageName, 0)
                    .versionName ?: ""
            } catch (e: PackageManager.NameNotFoundException) {
                ""
            } catch (e: IllegalStateException) {
                ""
            },
            appInstallInfo.context.packageName,
            appInstallInfo.versionCode,
            appInstallInfo.installerPackageName,
            SdkVersionConst.VALUE,
            1L,
            "Unity"
        )
    }

    val deviceConstants by lazy {
        val displayInfo = repository.deviceDisplayInfo
        val provider: AndroidContextProvider = displayInfo.androidContextAPI
        val sdkVersion: String = provider.getSdkVersion()
        val versionName = Build.VERSION.RELEASE
        // A fresh random UUID is made per gateway instance and is not stored here, so a new
        // gateway yields a different udid.
        val udid = UUID.randomUUID().toString()
        val isRooted = RootDetector.checker.isRooted()
        val language = Locale.getDefault().language
        // This may be null, and odin below is then null as well.
        val androidId: String? = Settings.Secure.getString(provider.context.contentResolver, Settings.Secure.ANDROID_ID)
        // The MAC address is read only when ACCESS_WIFI_STATE is granted. A missing Wi-Fi service,
        // a null address or a RemoteException gives an empty string.
        val mac: String = if (ContextCompat.checkSelfPermission(
                provider.context,
                Manifest.permission.ACCESS_WIFI_STATE
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            val wifiManager =
                provider.context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager?
            if (wifiManager != null) {
                try {
                    wifiManager.connectionInfo.macAddress ?: ""
                } catch (e: RemoteException) {
                    ""
                }
            } else {
                ""
            }
        } else {
            ""
        }

        displayInfo.androidConstants.getManufacturer()
        val manufacturer = Build.MANUFACTURER
        val model = Build.MODEL
        val appVersion = provider.getAppVersion()
        val timeMillis = Date().time
        // getOffset at the current instant includes daylight saving, and dividing by 1000 gives
        // seconds. For example, UTC+3 gives 10800000 / 1000 = 10800.
        val timezoneOffset = TimeZone.getDefault().getOffset(timeMillis) / 1000
        // Reads the http.agent system property, or an empty string when it is absent or can't be
        // read.
        val userAgent = try {
            System.getProperty("http.agent") ?: ""
        } catch (e: SecurityException) {
            ""
        } catch (e: NullPointerException) {
            ""
        } catch (e: IllegalArgumentException) {
            ""
        }

        // This is true only when the wearable companion package is installed with a non-empty
        // version name. Any failure, including the package being absent, gives false.
        val isWear = try {
            val packageInfo: PackageInfo =
                provider.context.packageManager.getPackageInfo("com.google.android.wearable.app", 0)
            !packageInfo.versionName.isNullOrEmpty()
        } catch (e: Exception) {
            false
        }

        // Device type code: from device features first, otherwise from the screen diagonal in inches
        val deviceType = when {
            // Feature checks are tried in this order, so a device that reports both automotive and
            // phone gets 7.
            provider.isAutomotive() -> 7
            isWear -> 5
            provider.isPhone() -> 2
            provider.isTv() -> 6
            else -> {
                val diagonalInches = displayInfo.diagonalInches
                when {
                    // A zero diagonal maps to 1. For example, 5.5 inches falls in (2, 7] and gives
                    // 2, 10.1 inches falls in (7, 20] and gives 3, and anything over 20, or a
                    // negative or NaN value, falls to 6.
                    diagonalInches == 0.0 -> 1
                    diagonalInches > 0.0 && diagonalInches <= 2.0 -> 5
                    diagonalInches > 2.0 && diagonalInches <= 7.0 -> 2
                    diagonalInches > 7.0 && diagonalInches <= 20.0 -> 3
                    else -> 6
                }
            }
        }.toAb()

        DeviceConstants(
            sdkVersion = sdkVersion,
            deviceVersionKey = versionName,
            udid = udid,
            isRooted = isRooted,
            language = language,
            mac = mac,
            manufacturer = manufacturer,
            model = model,
            appVersion = appVersion,
            osKey = "Android",
            timezoneOffset = timezoneOffset,
            userAgent = userAgent,
            deviceType = deviceType,
            androidId = androidId,
            odin = androidId?.let { displayInfo.elteNixUdid.odin(it) },
        )
    }

    /**
     * The larger side is written first, so a 1080-wide, 2400-tall screen gives "2400x1080" in
     * either orientation. DPI is 160 times the display density, truncated, so a density of 2.625
     * gives 420.
     */
    val deviceResolution by lazy {
        val displayInfo = repository.deviceDisplayInfo
        val provider: AndroidContextProvider = displayInfo.androidContextAPI
        val resolution: Size = provider.getScreenSize()
        DeviceResolution(
            screenDPI = (160.0f * provider.context.resources.displayMetrics.density).toInt(),
            screenInches = displayInfo.diagonalInches,
            screenResolution = "${max(resolution.width, resolution.height)}x${min(resolution.width, resolution.height)}"
        )
    }

    /**
     * The when expression is the lazy value, so each AdvertisingData kind maps to either the token
     * with its limit-ad-tracking flag or the error message.
     */
    val advertisingIdResult by lazy {
        val provider = repository.androidContextProvider.value
        val advertisingData = GoogleAdvertising(provider.context).getAdvertisingId()

        when (advertisingData) {
            is AdvertisingData.GoogleAdvertisingId -> AdvertisingIdResult.AdvertisingId(
                advertisingData.getToken(),
                advertisingData.isLimitAdTrackingEnabled()
            )

            is AdvertisingData.ExceptionData -> AdvertisingIdResult.ExceptionData(advertisingData.getMessage())
        }
    }

    /**
     * Copies the token id, the limit-tracking flag and the exception message from one call to the
     * Huawei token client into a single data object.
     */
    val huaweiTokenData by lazy {
        val provider: HuaweiTokenProvider = repository.udidProvider.value
        val huaweiTokenId = provider.tokenClient.getToken()
        HuaweiTokenData(
            tokenId = huaweiTokenId.getTokenId(),
            isLimitAdTrackingEnabled = huaweiTokenId.isLimitAdTrackingEnabled(),
            exceptionMessage = huaweiTokenId.getException()
        )
    }
}
