package com.eltenix.analytics.internal.backend.repository.contentBuilder

import unnamed.Payload

/**
 * The body of a request with its headers: headers() as given (for the log), encodedHeaders() as
 * sent, payload() as written, jsonContent() as the JSON before encoding.
 */
interface RequestContent {
    fun headers(): Map<String, String>

    /**
     * These go on the wire; headers() is only for the log.
     */
    fun encodedHeaders(): Map<String, String>

    fun payload(): Payload

    fun jsonContent(): String

    fun isEmpty(): Boolean
}
