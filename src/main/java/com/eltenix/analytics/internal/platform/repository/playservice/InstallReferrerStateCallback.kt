package com.eltenix.analytics.internal.platform.repository.playservice

/**
 * The answers of the Play Store's install referrer service, one method per response.
 */
interface InstallReferrerStateCallback {
    /**
     * InstallReferrerClient passes "" instead of a null referrer. Both timestamps are in seconds.
     */
    fun onInstallReferrerReceived(
        installReferrer: String,
        googlePlayInstantParam: Boolean,
        installBeginTimeStampSeconds: Long,
        referrerClickTimestampSeconds: Long
    )

    fun onReferrerNotSupported()
    fun onReferrerUnavailable()
    fun onServiceDisconnected()
    fun onUnknownError()
}
