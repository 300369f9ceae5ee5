package com.eltenix.analytics.internal.validator

import com.eltenix.analytics.internal.backend.AnalyticsConfig

/**
 * Holds the analytics config in force; [isExcluded] tells whether an event may be recorded.
 */
internal object Validator {
    /**
     * Volatile so that a config set by update on one thread is seen by isExcluded on another
     * without a lock.
     */
    @Volatile
    var config: AnalyticsConfig = AnalyticsConfig()
        private set

    fun update(config: AnalyticsConfig) {
        this.config = config
    }

    /**
     * An event code mapped to an empty list is excluded whole; otherwise only the listed names
     * of that code are, e.g. a custom event name under "ce".
     */
    fun isExcluded(code: String, name: String?): Boolean {
        // A code that is absent from exclude is never excluded, whatever the name.
        val names = config.exclude[code] ?: return false
        return names.isEmpty() || (name != null && name in names)
    }
}
