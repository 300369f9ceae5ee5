package com.eltenix.analytics.internal.platform

/**
 * Device values that do not change while the app runs; the gateway reads them once.
 */
internal data class DeviceConstants(
    val sdkVersion: String,
    val deviceVersionKey: String,
    val udid: String,
    val isRooted: Boolean,
    val language: String,
    val mac: String,
    val manufacturer: String,
    val model: String,
    val appVersion: String,
    val osKey: String,
    /** Offset from UTC in seconds. */
    val timezoneOffset: Int,
    val userAgent: String,
    /** Device type code, see toAb. */
    val deviceType: Int,
    /** Settings.Secure.ANDROID_ID, null when the platform gives none. */
    val androidId: String?,
    /** The open device id derived from androidId, null without it. */
    val odin: String?
)
