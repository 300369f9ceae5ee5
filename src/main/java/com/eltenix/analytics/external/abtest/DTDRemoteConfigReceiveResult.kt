package com.eltenix.analytics.external.abtest

/**
 * How the wait for the remote config ended: experiments received, none received in time, or a
 * config without experiments.
 */
enum class DTDRemoteConfigReceiveResult {
    Success,
    /**
     * No experiments arrived within the config hold-up time.
     */
    Failure,
    Empty
}
