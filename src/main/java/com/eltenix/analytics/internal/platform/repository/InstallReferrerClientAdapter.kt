/*
 * Bridges an InstallReferrerClient to the referrer listeners, turning thrown errors and client
 * callbacks into InstallReferrerState values. connect stores its listener and then starts the
 * connection with the shared referrerCallback, which forwards each outcome to that stored
 * listener. connectWithFallback starts the fallback connection with the same callback and reports
 * only synchronous failures to its own listener.
 */
package com.eltenix.analytics.internal.platform.repository

import android.os.DeadObjectException
import com.eltenix.analytics.internal.platform.repository.playservice.InstallReferrerClient
import com.eltenix.analytics.internal.platform.repository.playservice.InstallReferrerFallbackListener
import com.eltenix.analytics.internal.platform.repository.playservice.InstallReferrerListener
import com.eltenix.analytics.internal.platform.repository.playservice.InstallReferrerState
import com.eltenix.analytics.internal.platform.repository.playservice.InstallReferrerStateCallback

class InstallReferrerClientAdapter(val referrerClient: InstallReferrerClient) : InstallReferrerSource {
    /**
     * Only connect sets this; while it is null, referrerCallback drops every event.
     */
    private var installReferrerListener: InstallReferrerListener? = null

    override fun connect(installReferrerListener: InstallReferrerListener) {
        try {
            // The listener is stored before starting, so a callback that arrives during
            // startConnection already finds it.
            this.installReferrerListener = installReferrerListener
            referrerClient.startConnection(referrerCallback)
        } catch (e: SecurityException) {
            installReferrerListener.dispatchState(InstallReferrerState.PermissionDeniedState)
        } catch (e: NoClassDefFoundError) {
            installReferrerListener.dispatchState(InstallReferrerState.ServiceUnavailableState)
        } catch (e: DeadObjectException) {
            installReferrerListener.dispatchState(InstallReferrerState.ServiceDeadState)
        } catch (e: Exception) {
            installReferrerListener.dispatchState(InstallReferrerState.ReferrerUnknownErrorState)
        }
    }

    override fun connectWithFallback(installReferrerListener: InstallReferrerFallbackListener) {
        try {
            // The fallback listener is not stored, so states delivered through referrerCallback go
            // to the listener from connect, if there is one.
            referrerClient.startFallbackConnection(referrerCallback)
        } catch (e: NoClassDefFoundError) {
            installReferrerListener.onClassNotFound()
        } catch (e: DeadObjectException) {
            installReferrerListener.onUnknownError()
        } catch (e: Exception) {
            installReferrerListener.onUnknownError()
        }
    }

    /**
     * This is initialised at construction, before either connect method can run, and both methods
     * share it.
     */
    private val referrerCallback = object : InstallReferrerStateCallback {
        override fun onInstallReferrerReceived(
            installReferrer: String,
            googlePlayInstantParam: Boolean,
            installBeginTimeStampSeconds: Long,
            referrerClickTimestampSeconds: Long
        ) {
            installReferrerListener?.dispatchState(
                InstallReferrerState.InstallReferrerData(
                    installReferrer,
                    googlePlayInstantParam,
                    installBeginTimeStampSeconds,
                    referrerClickTimestampSeconds
                )
            )
        }

        override fun onReferrerNotSupported() {
            installReferrerListener?.dispatchState(InstallReferrerState.ReferrerNotSupportedState)
        }

        override fun onReferrerUnavailable() {
            installReferrerListener?.dispatchState(InstallReferrerState.ReferrerUnavailableState)
        }

        // Disconnection goes through its own dispatch method instead of a state value.
        override fun onServiceDisconnected() {
            installReferrerListener?.dispatchServiceDisconnected()
        }

        override fun onUnknownError() {
            installReferrerListener?.dispatchState(InstallReferrerState.ReferrerUnknownErrorState)
        }
    }
}
