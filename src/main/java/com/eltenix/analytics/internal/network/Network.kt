/*
 * Starts POST requests only; the URL seeds the path builder that segments and query values extend.
 */
package com.eltenix.analytics.internal.network

import com.eltenix.analytics.internal.network.request.RequestBuilder
import com.eltenix.analytics.internal.network.request.RequestType
import com.eltenix.analytics.internal.network.request.platform.UrlPathBuilder

/**
 * Each call gives a fresh builder over HttpURLConnection.
 */
internal class Network : INetwork {
    /**
     * A trailing slash of the URL is trimmed when the URL is built.
     */
    override fun post(url: String): IRequestBuilder = RequestBuilder(RequestType.POST, UrlPathBuilder(url))
}
