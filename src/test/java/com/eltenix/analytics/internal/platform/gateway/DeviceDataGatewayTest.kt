/*
 * Builds a DeviceDataGateway over Robolectric's default device and checks the constants, screen
 * figures, install source and advertising-id results it reports. The other two tests show how
 * deviceType is chosen. A system feature such as automotive decides it ahead of the screen, and
 * without a feature the screen size and phone type decide it.
 */
package com.eltenix.analytics.internal.platform.gateway

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import com.eltenix.analytics.internal.platform.AdvertisingIdResult
import com.eltenix.analytics.internal.platform.repository.RepositoryProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.util.TimeZone
import java.util.concurrent.Executors

@RunWith(RobolectricTestRunner::class)
class DeviceDataGatewayTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private fun gateway() = DeviceDataGateway(RepositoryProvider(context))

    @Test
    fun readsTheDevice() {
        // The id and the install source are set before gateway() is called, so the gateway sees
        // them whenever it reads them.
        Settings.Secure.putString(context.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3")
        shadowOf(context.packageManager).setInstallSourceInfo(context.packageName, "com.android.vending", "com.android.vending")
        val gateway = gateway()
        val constants = gateway.deviceConstants
        assertEquals("Android", constants.osKey)
        assertEquals(Build.VERSION.RELEASE, constants.deviceVersionKey)
        assertEquals(Build.MODEL, constants.model)
        assertEquals(TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000, constants.timezoneOffset)
        assertEquals("a1b2c3", constants.androidId)
        assertEquals("2f4c5ce01f30865d02b2cc2b60d50b0bc5a1ee75", constants.odin) // SHA-1 of the id
        // The default Robolectric screen, with no special feature, gives type 2.
        assertEquals(2, constants.deviceType)
        val resolution = gateway.deviceResolution
        assertEquals(160, resolution.screenDPI)
        // The default mdpi screen is 320 by 470 dp at 160 dpi, so pixels equal dp, and the string
        // puts 470 first. The diagonal is sqrt(320² + 470²) / 160 ≈ 568.6 / 160 ≈ 3.55 inches.
        assertEquals("470x320", resolution.screenResolution)
        assertEquals(3.55, resolution.screenInches, 0.01)
        assertEquals("com.android.vending", gateway.applicationData.installationSource)
        // No Google Play services and no Huawei services on this device.
        val advertising = Executors.newSingleThreadExecutor().submit<AdvertisingIdResult> { gateway.advertisingIdResult }.get()
        assertTrue(advertising is AdvertisingIdResult.ExceptionData)
        assertNull(gateway.huaweiTokenData.tokenId)
    }

    @Test
    fun deviceFeatureWinsOverScreen() {
        // Only the feature changes here, not the screen, so type 7 comes from the feature alone.
        shadowOf(context.packageManager).setSystemFeature(PackageManager.FEATURE_AUTOMOTIVE, true)
        assertEquals(7, gateway().deviceConstants.deviceType)
    }

    @Test
    @Config(qualifiers = "w800dp-h1280dp-mdpi")
    fun screenDiagonalGivesTypeWithoutFeature() {
        // A 800 by 1280 dp mdpi screen has a diagonal of sqrt(800² + 1280²) / 160 ≈ 1509.4 / 160 ≈
        // 9.4 inches. With the phone type set to none, that gives type 3.
        val telephony = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        shadowOf(telephony).setPhoneType(TelephonyManager.PHONE_TYPE_NONE)
        assertEquals(3, gateway().deviceConstants.deviceType)
    }
}
