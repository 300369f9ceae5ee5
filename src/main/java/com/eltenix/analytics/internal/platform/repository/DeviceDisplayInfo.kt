/*
 * Computes the screen diagonal in inches from the screen's pixel size and the horizontal and
 * vertical densities in the context's display metrics.
 */
package com.eltenix.analytics.internal.platform.repository

import com.eltenix.analytics.internal.platform.repository.android.AndroidConstants
import com.eltenix.analytics.internal.platform.repository.android.AndroidContextProvider
import com.eltenix.analytics.internal.platform.repository.utils.DeviceUdidProvider
import kotlin.math.pow
import kotlin.math.roundToLong
import kotlin.math.sqrt

/**
 * Класс информации об устройстве. Содержит методы со статистикой об устройстве.
 */
internal class DeviceDisplayInfo(
    val androidConstants: AndroidConstants,
    val androidContextAPI: AndroidContextProvider,
    val elteNixUdid: DeviceUdidProvider
) {
    /**
     * This is recomputed on every read: for example, 1080x2400 px at 400 dpi gives 2.7 and 6.0
     * inches, and sqrt(43.29) ≈ 6.5795, which is returned as 6.58.
     */
    val diagonalInches: Double
        get() {
            val (width, height) = androidContextAPI.getScreenSize()
            val widthInches = width.toDouble() / androidContextAPI.context.resources.displayMetrics.xdpi
            val heightInches = height.toDouble() / androidContextAPI.context.resources.displayMetrics.ydpi
            val diagonalInInches = sqrt(widthInches.pow(2.0) + heightInches.pow(2.0))
            val decimals = 2
            val factor = 10.0.pow(decimals)
            // Multiplying by 100, rounding to a whole number and dividing back leaves two
            // decimals.
            return (diagonalInInches * factor).roundToLong() / factor
        }
}
