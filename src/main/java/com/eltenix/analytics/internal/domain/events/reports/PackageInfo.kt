/*
 * Carries the per-package report data that PackageInfo.toJson serializes; the optional fields are
 * nullable and events holds raw JSON object strings.
 */
package com.eltenix.analytics.internal.domain.events.reports

internal class PackageInfo(
    var language: String,
    var appVersion: String?,
    var appBuildVersion: String?,
    var sdkVersion: String,
    var sdkCodeVersion: Long,
    var bundle: String?,
    var engine: String?,
    var installationSource: String,
    // Each entry is a serialized JSON object.
    var events: List<String>?
)
