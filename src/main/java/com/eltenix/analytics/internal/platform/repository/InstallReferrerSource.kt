package com.eltenix.analytics.internal.platform.repository

import com.eltenix.analytics.internal.platform.repository.playservice.InstallReferrerFallbackListener
import com.eltenix.analytics.internal.platform.repository.playservice.InstallReferrerListener

/**
 * Where the install referrer is read from.
 */
interface InstallReferrerSource {
    /** Connects and reports each outcome to the listener. */
    fun connect(installReferrerListener: InstallReferrerListener)

    /** Connects once more after a failed connect; the listener hears only failures to start. */
    fun connectWithFallback(installReferrerListener: InstallReferrerFallbackListener)
}
