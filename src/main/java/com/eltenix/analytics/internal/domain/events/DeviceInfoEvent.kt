/*
 * Captures device, display, OS, ad-tracking and identifier values as an Event with code "di", sent
 * as JSON and logged through toString. Both forms list the same fields in the same order and apply
 * the same rules. androidId and instanceId appear only when non-null. advertisingId appears only
 * when present and not rejected by isInvalidAdvertisingId. Equality covers all sixteen constructor
 * values and ignores the construction-time timestamp.
 */
package com.eltenix.analytics.internal.domain.events

import com.eltenix.analytics.internal.utils.isInvalidAdvertisingId
import org.json.JSONObject

/**
 * androidId, instanceId and deviceType are var and all three feed hashCode, so changing one while
 * the event sits in a HashSet or serves as a HashMap key leaves it filed under its old hash.
 */
internal class DeviceInfoEvent(
    val osVersion: String,
    val os: String,
    val displayPpi: Int,
    val displayResolution: String,
    val displayDiagonal: Double,
    val manufacturer: String,
    val model: String,
    val timeZoneOffset: Int,
    val displayDensity: Int,
    val isLimitAdTrackingEnabled: Boolean,
    val userAgent: String,
    var androidId: String?,
    val advertisingId: String?,
    val uuid: String,
    var instanceId: String?,
    var deviceType: Int
) : Event {
    override val code = "di"
    /**
     * Set once at construction, so every json read reports the same time even if the event is sent
     * later.
     */
    val timestamp = System.currentTimeMillis()

    override val json: String
        get() = JSONObject().apply {
            accumulate("code", code)
            accumulate("timestamp", timestamp)
            accumulate("osVersion", osVersion)
            accumulate("os", os)
            accumulate("displayPpi", displayPpi)
            accumulate("displayResolution", displayResolution)
            accumulate("displayDiagonal", displayDiagonal)
            accumulate("manufacturer", manufacturer)
            accumulate("model", model)
            accumulate("timeZoneOffset", timeZoneOffset)
            accumulate("isLimitAdTrackingEnabled", isLimitAdTrackingEnabled)
            accumulate("userAgent", userAgent)

            // A null androidId adds no key; instanceId below follows the same rule.
            androidId?.let { accumulate("androidId", androidId) }

            // Comparing with false keeps the id only when it is non-null and the check returns
            // false: a null id gives null == false, which is false, and an id the check flags as
            // invalid gives true == false; both are skipped.
            if (advertisingId?.isInvalidAdvertisingId() == false)
                accumulate("advertisingId", advertisingId)

            accumulate("uuid", uuid)

            instanceId?.let { accumulate("instanceId", instanceId) }

            accumulate("deviceType", deviceType)
        }.toString()

    override fun hashCode(): Int {
        var result = osVersion.hashCode()
        result = 31 * result + os.hashCode()
        // Int fields are added directly and the Boolean as 1 or 0, each after multiplying the
        // running result by 31, so the order of these steps changes the resulting hash.
        result = 31 * result + displayPpi
        result = 31 * result + displayResolution.hashCode()
        result = 31 * result + displayDiagonal.hashCode()
        result = 31 * result + manufacturer.hashCode()
        result = 31 * result + model.hashCode()
        result = 31 * result + timeZoneOffset
        result = 31 * result + displayDensity
        result = 31 * result + if (isLimitAdTrackingEnabled) 1 else 0
        result = 31 * result + userAgent.hashCode()
        result = 31 * result + (androidId?.hashCode() ?: 0)
        result = 31 * result + (advertisingId?.hashCode() ?: 0)
        result = 31 * result + uuid.hashCode()
        result = 31 * result + (instanceId?.hashCode() ?: 0)
        result = 31 * result + deviceType
        return result
    }

    override fun toString(): String {
        val sb = StringBuffer()
        sb.append("\n\t code: $code\n")
        sb.append("\t timestamp: $timestamp\n")
        sb.append("\t osVersion: $osVersion\n")
        sb.append("\t os: $os\n")
        sb.append("\t displayPpi: $displayPpi\n")
        sb.append("\t displayResolution: $displayResolution\n")
        sb.append("\t displayDiagonal: $displayDiagonal\n")
        sb.append("\t manufacturer: $manufacturer\n")
        sb.append("\t model: $model\n")
        sb.append("\t timeZoneOffset: $timeZoneOffset\n")
        sb.append("\t isLimitAdTrackingEnabled: $isLimitAdTrackingEnabled\n")
        sb.append("\t userAgent: $userAgent\n")
        androidId?.let { sb.append("\t androidId: $it\n") }
        advertisingId?.let {
            // Uses the same gate as json, so the dump never shows an advertisingId that json would
            // leave out.
            if (!it.isInvalidAdvertisingId())
                sb.append("\t advertisingId: $advertisingId\n")
        }
        sb.append("\t uuid: $uuid\n")
        instanceId?.let { sb.append("\t instanceId: $it\n") }
        sb.append("\t deviceType: $deviceType\n")
        return sb.toString()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DeviceInfoEvent) return false

        if (osVersion != other.osVersion) return false
        if (os != other.os) return false
        if (displayPpi != other.displayPpi) return false
        if (displayResolution != other.displayResolution) return false
        if (displayDiagonal != other.displayDiagonal) return false
        if (manufacturer != other.manufacturer) return false
        if (model != other.model) return false
        if (timeZoneOffset != other.timeZoneOffset) return false
        if (displayDensity != other.displayDensity) return false
        if (isLimitAdTrackingEnabled != other.isLimitAdTrackingEnabled) return false
        if (userAgent != other.userAgent) return false
        if (androidId != other.androidId) return false
        if (advertisingId != other.advertisingId) return false
        if (uuid != other.uuid) return false
        if (instanceId != other.instanceId) return false
        if (deviceType != other.deviceType) return false

        return true
    }
}
