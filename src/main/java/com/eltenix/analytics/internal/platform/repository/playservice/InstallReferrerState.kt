/*
 * Raw outcomes of an install referrer connection, as produced by InstallReferrerClientAdapter and
 * translated by InstallReferrerStateDispatcher.
 */
package com.eltenix.analytics.internal.platform.repository.playservice

sealed class InstallReferrerState {
    /**
     * This is the only case that carries data; the other cases are singleton objects compared by
     * equality.
     */
    data class InstallReferrerData(
        val installReferrer: String,
        val googlePlayInstantParam: Boolean,
        val installBeginTimeStampSeconds: Long,
        val referrerClickTimestampSeconds: Long
    ) : InstallReferrerState()

    object ServiceDeadState : InstallReferrerState()
    object ReferrerUnknownErrorState : InstallReferrerState()
    object ServiceUnavailableState : InstallReferrerState()
    object ReferrerNotSupportedState : InstallReferrerState()
    object PermissionDeniedState : InstallReferrerState()
    object ReferrerUnavailableState: InstallReferrerState()
}
