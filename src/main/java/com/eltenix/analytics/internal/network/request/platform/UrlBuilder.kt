package com.eltenix.analytics.internal.network.request.platform

import java.net.URL

/**
 * Gives the final URL of a request.
 */
internal interface UrlBuilder {
    /**
     * Built through java.net.URL, which throws MalformedURLException for an unknown protocol.
     */
    fun buildUrl(): URL
}
