package com.eltenix.analytics.internal.platform.repository.playservice

/**
 * Hears the outcomes of a referrer connection.
 */
interface InstallReferrerListener {
    /**
     * Outcomes of the connection arrive here as states.
     */
    fun dispatchState(installReferrerState: InstallReferrerState)

    /** The service went away after the connection was made. */
    fun dispatchServiceDisconnected()
}
