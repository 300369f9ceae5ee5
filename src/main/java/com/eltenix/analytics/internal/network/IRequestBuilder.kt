package com.eltenix.analytics.internal.network

import com.eltenix.analytics.internal.backend.repository.contentBuilder.RequestContent

/**
 * Collects the parts of one request before build().
 */
interface IRequestBuilder {
    /**
     * Adds one more segment; an earlier one is not replaced.
     */
    fun appendPathSegment(segment: String)

    fun setRequestIdentifier(identifier: String)

    fun setContent(content: RequestContent)

    fun setQueryParam(key: String, value: String)

    fun build(): IRequest
}
