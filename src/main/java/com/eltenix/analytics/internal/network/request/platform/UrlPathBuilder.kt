package com.eltenix.analytics.internal.network.request.platform

import java.net.URL
import java.net.URLEncoder

/**
 * Appends path segments and query parameters to a base URL; a parameter set twice keeps the
 * last value. Query values are URL-encoded.
 */
internal class UrlPathBuilder(private val baseUrl: String) : UrlBuilder {
    private val segments = mutableListOf<String>()
    /**
     * A linked map keeps the insertion order, so the query string comes out the same on each
     * build.
     */
    private val query = linkedMapOf<String, String>()

    fun appendPathSegment(segment: String) {
        segments.add(segment)
    }

    fun setQueryParam(key: String, value: String) {
        query[key] = value
    }

    override fun buildUrl(): URL = URL(buildString {
        append(baseUrl.trimEnd('/'))
        segments.forEach { append('/').append(it.trim('/')) }
        if (query.isNotEmpty()) {
            // Keys go in as given. URLEncoder form-encodes values, so "a b" becomes "a+b".
            append('?').append(query.entries.joinToString("&") { "${it.key}=${URLEncoder.encode(it.value, "UTF-8")}" })
        }
    })
}
