package com.eltenix.analytics.internal.platform

/**
 * The screen: density in dpi, "longxshort" size in pixels and diagonal in inches.
 */
internal data class DeviceResolution(
    val screenDPI: Int,
    val screenInches: Double,
    val screenResolution: String
)
