package com.eltenix.analytics.internal.network.request

/**
 * HttpRequest writes a body only for POST.
 */
enum class RequestType {
    POST,
    /**
     * A GET sends no body, so content set on its builder is not written.
     */
    GET
}
