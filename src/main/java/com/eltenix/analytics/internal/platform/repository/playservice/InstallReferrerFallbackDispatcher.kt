package com.eltenix.analytics.internal.platform.repository.playservice

/**
 * Turns a fallback connection's failure to start into a ReferrerState for the handler.
 */
class InstallReferrerFallbackDispatcher(private val stateCallback: ReferrerStateHandler) :
    InstallReferrerFallbackListener {
    /**
     * A missing library maps to ServiceUnavailable. ReferrerCallback does not retry on that state,
     * so the request ends.
     */
    override fun onClassNotFound() = stateCallback.onReferrerState(ReferrerState.ServiceUnavailable)

    override fun onUnknownError() = stateCallback.onReferrerState(ReferrerState.ReferrerUnknownError)
}
