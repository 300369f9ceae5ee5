package com.eltenix.analytics.internal.platform.repository.playservice

/**
 * Takes the fallback listener that the dispatcher registers after each state; the request uses
 * it when it connects once more with InstallReferrerSource.connectWithFallback.
 */
interface ReferrerCallbackRegistry {
    val listeners: FallbackListeners

    /**
     * A fun interface, so ReferrerCallback can supply it as a lambda.
     */
    fun interface FallbackListeners {
        fun register(listener: InstallReferrerFallbackListener)
    }
}
