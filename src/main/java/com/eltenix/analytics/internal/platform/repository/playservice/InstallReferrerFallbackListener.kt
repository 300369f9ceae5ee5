package com.eltenix.analytics.internal.platform.repository.playservice

/**
 * Hears why a fallback connection could not start.
 */
interface InstallReferrerFallbackListener {
    /** The install referrer library is missing. */
    fun onClassNotFound()
    /**
     * Any other failure to start the fallback connection.
     */
    fun onUnknownError()
}
