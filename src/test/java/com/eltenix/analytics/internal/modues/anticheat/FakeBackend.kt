/*
 * Builds a real HttpBackendApi over a stub network, so tests exercise its request and reply
 * handling without sockets. Each post records its URL and returns a request whose send yields the
 * current reply, which tests may swap between calls. The content builder records the JSON it is
 * asked to wrap. Collaborators the tested paths do not touch are dynamic proxies that throw on any
 * call, so an unexpected use fails the test with the method name.
 */
package com.eltenix.analytics.internal.modues.anticheat

import com.eltenix.analytics.internal.backend.repository.HttpBackendApi
import com.eltenix.analytics.internal.backend.repository.ResponseParser
import com.eltenix.analytics.internal.backend.repository.contentBuilder.RequestContent
import com.eltenix.analytics.internal.network.INetwork
import com.eltenix.analytics.internal.network.IRequest
import com.eltenix.analytics.internal.network.IRequestBuilder
import com.eltenix.analytics.internal.network.Response
import java.lang.reflect.Proxy
import unnamed.ContentRequestBuilder

/** Test double: an HttpBackendApi whose network answers every post with [reply]; posted JSON and URLs are kept. */
internal class FakeBackend(var reply: Response) {
    val posted = mutableListOf<String>()
    val urls = mutableListOf<String>()

    /**
     * java.lang.reflect.Proxy can only implement interfaces, so T must be one.
     */
    private inline fun <reified T> unused(): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, m, _ -> error("unused: ${m.name}") } as T

    val api = HttpBackendApi(
        object : INetwork {
            override fun post(url: String): IRequestBuilder = object : IRequestBuilder {
                override fun appendPathSegment(segment: String) {}
                override fun setRequestIdentifier(identifier: String) {}
                override fun setContent(content: RequestContent) {}
                override fun setQueryParam(key: String, value: String) {}
                // reply is read when send runs, not when the builder is made, so a reply set after
                // post still applies.
                override fun build() = object : IRequest { override fun send() = reply }
            }.also { urls.add(url) }
        },
        object : ContentRequestBuilder {
            override fun build(json: String, ids: com.eltenix.analytics.internal.backend.Identifiers): RequestContent {
                posted.add(json)
                // The content handed back is itself a throwing proxy, and setContent above ignores
                // it, so none of its methods is reached.
                return unused()
            }
        },
        unused<ResponseParser>(),
    )
}
