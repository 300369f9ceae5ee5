package com.eltenix.analytics.internal.platform.repository.android

import android.app.UiModeManager
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Build
import android.telephony.TelephonyManager
import android.util.DisplayMetrics
import android.view.WindowManager

/**
 * Device facts read through the app's context.
 */
internal class AndroidContextProvider(val context: Context) {
    fun getSdkVersion(): String = Build.VERSION.SDK_INT.toString()

    /**
     * The app's versionName, "" when the package cannot be read.
     */
    fun getAppVersion(): String = try {
        // versionName can be null, and null is mapped to "", the same as for an unreadable
        // package.
        context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
    } catch (e: PackageManager.NameNotFoundException) {
        ""
    }

    /**
     * The full window size in pixels, system bars included.
     */
    fun getScreenSize(): Size {
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        // From API 30 (R) the size comes from maximumWindowMetrics; older versions use the
        // deprecated getRealMetrics. Width and height follow the current orientation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
            return windowManager.maximumWindowMetrics.bounds.let { Size(it.width(), it.height()) }
        val metrics = DisplayMetrics()
        @Suppress("DEPRECATION")
        windowManager.defaultDisplay.getRealMetrics(metrics)
        return Size(metrics.widthPixels, metrics.heightPixels)
    }

    /**
     * FEATURE_AUTOMOTIVE is declared by Android Automotive OS devices.
     */
    fun isAutomotive(): Boolean = context.packageManager.hasSystemFeature(PackageManager.FEATURE_AUTOMOTIVE)

    /**
     * A device with a phone radio counts as a phone.
     */
    fun isPhone(): Boolean =
        (context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?)?.phoneType
            ?.let { it != TelephonyManager.PHONE_TYPE_NONE } ?: false

    /**
     * A missing UiModeManager compares null against the mode and gives false.
     */
    fun isTv(): Boolean =
        (context.getSystemService(Context.UI_MODE_SERVICE) as UiModeManager?)?.currentModeType ==
            Configuration.UI_MODE_TYPE_TELEVISION
}
