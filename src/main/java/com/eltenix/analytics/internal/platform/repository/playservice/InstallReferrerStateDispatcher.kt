/*
 * Translates each InstallReferrerState into a ReferrerState for the ReferrerStateHandler, then
 * registers a fallback dispatcher in the callback registry.
 */
package com.eltenix.analytics.internal.platform.repository.playservice

class InstallReferrerStateDispatcher(
    private val stateCallback: ReferrerStateHandler,
    private val callbackRegistry: ReferrerCallbackRegistry
) : InstallReferrerListener {

    /**
     * Matches the data case by type and the singleton states by equality; the chain covers all
     * seven subclasses, so each state produces exactly one handler call.
     */
    override fun dispatchState(installReferrerState: InstallReferrerState) {
        if (installReferrerState is InstallReferrerState.InstallReferrerData) {
            stateCallback.onReferrerState(
                ReferrerState.ReferrerData(
                    installReferrerState.installReferrer,
                    installReferrerState.googlePlayInstantParam,
                    installReferrerState.installBeginTimeStampSeconds,
                    installReferrerState.referrerClickTimestampSeconds
                )
            )
        } else if (installReferrerState == InstallReferrerState.ReferrerNotSupportedState)
            stateCallback.onReferrerState(ReferrerState.ReferrerNotSupported)
        else if (installReferrerState == InstallReferrerState.ReferrerUnknownErrorState)
            stateCallback.onReferrerState(ReferrerState.ReferrerUnknownError)
        else if (installReferrerState == InstallReferrerState.ReferrerUnavailableState)
            stateCallback.onReferrerState(ReferrerState.ReferrerUnavailable)
        else if (installReferrerState == InstallReferrerState.PermissionDeniedState)
            stateCallback.onReferrerState(ReferrerState.PermissionDenied)
        else if (installReferrerState == InstallReferrerState.ServiceUnavailableState)
            stateCallback.onReferrerState(ReferrerState.ServiceUnavailable)
        else if (installReferrerState == InstallReferrerState.ServiceDeadState)
            // A dead service during connection is reported as ReferrerUnavailable; ServiceDead is
            // sent only from dispatchServiceDisconnected.
            stateCallback.onReferrerState(ReferrerState.ReferrerUnavailable)

        // This runs after every state, data included, so each dispatchState call registers a new
        // InstallReferrerFallbackDispatcher that wraps the same stateCallback.
        callbackRegistry.listeners.register(InstallReferrerFallbackDispatcher(stateCallback))
    }

    override fun dispatchServiceDisconnected() {
        // Disconnection goes straight to the handler and registers no fallback dispatcher.
        stateCallback.onReferrerState(ReferrerState.ServiceDead)
    }
}
