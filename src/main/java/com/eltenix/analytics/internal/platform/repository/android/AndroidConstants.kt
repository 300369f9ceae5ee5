package com.eltenix.analytics.internal.platform.repository.android

import android.os.Build

/**
 * Values of the build the device runs.
 */
internal class AndroidConstants {
    /**
     * Read from android.os.Build, which is fixed for the device.
     */
    fun getManufacturer(): String = Build.MANUFACTURER
}
