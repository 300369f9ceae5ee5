/*
 * Builds one HTTP request from its method type, URL parts, body content and an identifier, and
 * turns them into an HttpRequest on build. Path segments and query parameters go straight into the
 * shared urlBuilder. Content and identifier are held in fields until build. Setters may be called
 * in any order before build. The same urlBuilder object is handed to each HttpRequest, which
 * builds its URL only when sent, so later appends also change requests that were already built.
 */
package com.eltenix.analytics.internal.network.request

import com.eltenix.analytics.internal.backend.repository.contentBuilder.RequestContent
import com.eltenix.analytics.internal.dataCompression.IDataCompressor
import com.eltenix.analytics.internal.network.IRequest
import com.eltenix.analytics.internal.network.IRequestBuilder
import com.eltenix.analytics.internal.network.request.platform.HttpRequest
import com.eltenix.analytics.internal.network.request.platform.UrlPathBuilder
import unnamed.CompressedPayload
import unnamed.Payload

internal class RequestBuilder(
    private val type: RequestType,
    private val urlBuilder: UrlPathBuilder
) : IRequestBuilder {

    /**
     * Defaults to content that reports itself empty, so a request built without setContent writes
     * no body, because HttpRequest.writeBody returns early on isEmpty.
     */
    private var content: RequestContent = EMPTY_CONTENT
    /**
     * When this is empty, HttpRequest leaves the Content UUID line out of its debug log.
     */
    private var requestIdentifier: String = ""

    override fun appendPathSegment(segment: String) {
        urlBuilder.appendPathSegment(segment)
    }

    override fun setRequestIdentifier(identifier: String) {
        requestIdentifier = identifier
    }

    override fun build(): IRequest {
        return HttpRequest(
            urlBuilder = urlBuilder,
            type = type,
            requestContent = content,
            requestIdentifier = requestIdentifier
        )
    }

    override fun setContent(content: RequestContent) {
        this.content = content
    }

    override fun setQueryParam(key: String, value: String) {
        urlBuilder.setQueryParam(key, value)
    }

    companion object {
        /**
         * One instance is shared by every builder, and it holds no mutable state of its own.
         */
        private val EMPTY_CONTENT = object : RequestContent {

            override fun headers() = emptyMap<String, String>().plus("Content-type" to "")

            override fun encodedHeaders(): Map<String, String> {
                return emptyMap<String, String>().plus("Content-type" to "")
            }
            private val compressor: IDataCompressor = NoOpDataCompressor()
            override fun payload(): Payload {
                // Pairs the pass-through compressor with zero bytes and an empty string, so even a
                // body written from this content would be empty.
                return CompressedPayload(compressor, byteArrayOf(), "")
            }

            override fun jsonContent(): String {
                return "{}"
            }

            override fun isEmpty(): Boolean {
                return true
            }
        }
    }
}
