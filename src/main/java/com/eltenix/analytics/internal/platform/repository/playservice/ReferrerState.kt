/*
 * The outcome of an install referrer lookup as ReferrerStateHandler receives it, mirroring
 * InstallReferrerState but naming the cases without the State suffix.
 */
package com.eltenix.analytics.internal.platform.repository.playservice

sealed class ReferrerState {
    data class ReferrerData(
        val installReferrer: String,
        val googlePlayInstantParam: Boolean,
        val installBeginTimeStampSeconds: Long,
        val referrerClickTimestampSeconds: Long
    ) : ReferrerState()

    /**
     * Within this code, this value is sent only on service disconnection.
     */
    object ServiceDead : ReferrerState()
    object ReferrerUnknownError : ReferrerState()
    object ServiceUnavailable : ReferrerState()
    object ReferrerNotSupported : ReferrerState()
    object PermissionDenied : ReferrerState()
    object ReferrerUnavailable : ReferrerState()
}
