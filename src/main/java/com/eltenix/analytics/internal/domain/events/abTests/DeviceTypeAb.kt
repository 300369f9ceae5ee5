package com.eltenix.analytics.internal.domain.events.abTests

/**
 * Device types as the A/B audience and the "di" event code them.
 */
internal enum class AbDeviceType(val code: Int) {
    /**
     * Only these codes survive toAb. Any other Int becomes 1, Unknown.
     */
    Unknown(1), Phone(2), Tablet(3), Desktop(4), Watch(5), Tv(6), Car(7)
}

/**
 * The device type code as the A/B audience knows it; a code it does not know is Unknown.
 */
internal fun Int.toAb(): Int = (AbDeviceType.values().find { it.code == this } ?: AbDeviceType.Unknown).code
