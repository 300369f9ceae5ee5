package com.eltenix.analytics.internal.network

/**
 * What one HTTP call gave: a body read after 200/202, an error status, 422 (identification must
 * not be retried), a failure while connecting or reading, or no connection or stream at all.
 */
sealed class Response {
    data class ResponseResult(val result: String) : Response()

    data class ResponseError(val responseCode: Int, val responseMessage: String?) : Response()

    data class ResponseDataReadError(val message: String?) : Response()

    object ResponseConnectionNull : Response()

    object ResponseInputNull : Response()

    /**
     * Kept apart from ResponseError so that a 422 stops identification retries instead of being
     * handled as an ordinary error.
     */
    data class DoNotRetryIdentification(val responseCode: Int) : Response()
}
