package com.eltenix.analytics.internal.modues.messaging.objects

/**
 * The push categories the backend gave; empty when it gave none or the request failed.
 */
class MessagingConfig {
    /**
     * The reference never changes; the list's contents are what vary.
     */
    internal val categories: MutableList<MessagingCategory> = mutableListOf()
}
