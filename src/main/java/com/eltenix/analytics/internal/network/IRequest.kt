package com.eltenix.analytics.internal.network

/**
 * One call; send() never throws, every outcome is a Response.
 */
interface IRequest {
    /**
     * Callers branch on the Response subtype instead of catching exceptions.
     */
    fun send(): Response
}
