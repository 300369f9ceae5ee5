package com.eltenix.analytics.internal.backend

/**
 * The identifiers sent as request headers with every backend call; the backend ids are null
 * until identification has set them.
 */
data class Identifiers(
    val deviceId: String,
    val previousDeviceId: String? = null,
    val userId: String? = null,
    val previousUserId: String? = null,
    val eltenixId: Long? = null,
    val crossPlatformEltenixId: Long? = null,
    val eltenixIdTimestamp: Long? = null
)
