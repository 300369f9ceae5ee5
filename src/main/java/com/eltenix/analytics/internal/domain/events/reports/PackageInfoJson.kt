/*
 * Serializes a PackageInfo into a JSONObject, writing language and the SDK fields unconditionally
 * and the nullable fields only when set.
 */
package com.eltenix.analytics.internal.domain.events.reports

import org.json.JSONArray
import org.json.JSONObject

internal fun PackageInfo.toJson(): JSONObject = JSONObject().apply {
    accumulate("language", language)
    appVersion?.let { accumulate("appVersion", it) }
    appBuildVersion?.let { accumulate("appBuildVersion", it) }
    accumulate("sdkVersion", sdkVersion)
    accumulate("sdkCodeVersion", sdkCodeVersion)
    accumulate("engine", engine)
    // installationSource cannot be null, so the key is left out only when the string is empty.
    if (installationSource.isNotEmpty())
        accumulate("installationSource", installationSource)
    bundle?.let {
        accumulate("bundle", it)
    }
    events?.let {
        accumulate("events", JSONArray().apply {
            // Each events entry is parsed back into a JSONObject, so a string that is not a valid
            // JSON object makes this throw JSONException.
            it.forEach { put(JSONObject(it)) }
        })
    }
}
