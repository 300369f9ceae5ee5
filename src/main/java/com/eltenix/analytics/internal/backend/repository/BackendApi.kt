/*
 * Declares the backend calls the analytics code makes. Each call takes an app id and a
 * BackendMessage and returns a typed result, which HttpBackendApi builds from HTTP responses.
 */
package com.eltenix.analytics.internal.backend.repository

import com.eltenix.analytics.external.anticheat.DTDVerifyResponse
import com.eltenix.analytics.internal.backend.BackendConfig
import com.eltenix.analytics.internal.modues.messaging.objects.MessagingConfig

interface BackendApi {
    fun verifyPayment(appId: String, message: BackendMessage): DTDVerifyResponse

    /**
     * Unlike the other calls, this one also takes reportUuid, which the HTTP version attaches as
     * the request identifier.
     */
    fun sendReport(appId: String, message: BackendMessage, reportUuid: String): ReportResult

    fun fetchMessagingConfig(appId: String, message: BackendMessage): MessagingConfig

    fun fetchConfig(appId: String, message: BackendMessage): BackendConfig

    fun identify(appId: String, message: BackendMessage): IdentificationResult

    fun fetchExperiments(appId: String, message: BackendMessage): ExperimentsResult

    fun fetchOffer(appId: String, message: BackendMessage): OfferResult
}
