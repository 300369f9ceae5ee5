package com.eltenix.analytics.internal.platform

/**
 * What the app and the SDK are: the values each report's PackageInfo carries.
 */
internal data class ApplicationData(
    val appVersion: String,
    val bundle: String,
    val appBuildVersion: Long,
    val installationSource: String,
    val sdkVersion: String,
    val sdkCodeVersion: Long,
    val engine: String
)
