package com.eltenix.analytics.internal.platform.repository.utils

import java.security.MessageDigest

/**
 * Derives the open device id (ODIN): the SHA-1 of the Android id in lowercase hex.
 */
internal class DeviceUdidProvider {
    /**
     * The string is UTF-8 encoded. "%02x" keeps leading zeros, so the result is always 40 hex
     * characters.
     */
    fun odin(androidId: String): String =
        MessageDigest.getInstance("SHA-1").digest(androidId.toByteArray()).joinToString("") { "%02x".format(it) }
}
