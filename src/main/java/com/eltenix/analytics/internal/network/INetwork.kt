package com.eltenix.analytics.internal.network

/**
 * Starts a request to a full URL; the builder collects the rest.
 */
interface INetwork {
    /**
     * The method is fixed to POST; the builder adds path, query and body.
     */
    fun post(url: String): IRequestBuilder
}
