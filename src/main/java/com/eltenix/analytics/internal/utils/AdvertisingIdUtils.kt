package com.eltenix.analytics.internal.utils

/**
 * A blank id, or one of zeros only (what the platform gives when the user opted out), is invalid.
 */
internal fun String.isInvalidAdvertisingId(): Boolean = isBlank() || all { it == '0' || it == '-' }
