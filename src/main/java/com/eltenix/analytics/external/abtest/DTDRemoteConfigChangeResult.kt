package com.eltenix.analytics.external.abtest

/**
 * Whether an experiment group's values were put into the remote config.
 */
enum class DTDRemoteConfigChangeResult {
    Success,
    /**
     * The reason reaches the listener as onChanged's exception.
     */
    Failure
}
