package com.eltenix.analytics.internal.platform.repository.playservice

/**
 * Gets the outcome of a referrer request.
 */
interface ReferrerStateHandler {
    /**
     * ReferrerCallback queues each state on the incoming queue before acting on it.
     */
    fun onReferrerState(state: ReferrerState)
}
