package com.eltenix.analytics.internal.platform.repository.playservice

import android.content.Context
import android.os.RemoteException
import com.android.installreferrer.api.InstallReferrerClient.InstallReferrerResponse
import com.android.installreferrer.api.InstallReferrerStateListener
import com.android.installreferrer.api.InstallReferrerClient as PlayReferrerClient

/**
 * Reads the install referrer through Google's install referrer client and answers through an
 * InstallReferrerStateCallback. Each connection ends once it has answered; a Google client cannot
 * be reused after that, so every connection has a client of its own.
 */
class InstallReferrerClient(private val context: Context) {
    /**
     * The client of the latest connection, kept so the fallback can end it first.
     */
    private var current: PlayReferrerClient? = null

    fun startConnection(callback: InstallReferrerStateCallback) = connect(callback)

    /**
     * Connects once more, after the first connection failed; a client still bound is ended first.
     */
    fun startFallbackConnection(callback: InstallReferrerStateCallback) {
        // The old client is ended before current points at a new one; once replaced, it could no
        // longer be ended.
        current?.endConnection()
        connect(callback)
    }

    private fun connect(callback: InstallReferrerStateCallback) {
        val client = PlayReferrerClient.newBuilder(context).build()
        current = client
        client.startConnection(object : InstallReferrerStateListener {
            override fun onInstallReferrerSetupFinished(responseCode: Int) {
                if (responseCode == InstallReferrerResponse.OK) {
                    // The connection is ended in finally, so it closes whether the read succeeds
                    // or throws RemoteException.
                    val details = try {
                        client.installReferrer
                    } catch (e: RemoteException) {
                        null
                    } finally {
                        client.endConnection()
                    }
                    // A RemoteException is reported as an unknown error, and a null referrer is
                    // passed on as "". referrerUtm("") gives an empty map.
                    if (details == null) callback.onUnknownError()
                    else callback.onInstallReferrerReceived(
                        details.installReferrer ?: "",
                        details.googlePlayInstantParam,
                        details.installBeginTimestampSeconds,
                        details.referrerClickTimestampSeconds
                    )
                    return
                }
                // Every non-OK response ends the connection before the callback hears of it.
                client.endConnection()
                when (responseCode) {
                    InstallReferrerResponse.FEATURE_NOT_SUPPORTED -> callback.onReferrerNotSupported()
                    InstallReferrerResponse.SERVICE_UNAVAILABLE -> callback.onReferrerUnavailable()
                    InstallReferrerResponse.SERVICE_DISCONNECTED -> callback.onServiceDisconnected()
                    else -> callback.onUnknownError()
                }
            }

            // A disconnect after setup is reported the same way as a SERVICE_DISCONNECTED
            // response.
            override fun onInstallReferrerServiceDisconnected() = callback.onServiceDisconnected()
        })
    }
}
