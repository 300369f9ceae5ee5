/*
 * Turns successful backend response bodies into config, identification, experiment and offer
 * results. HttpBackendApi calls it only on ResponseResult.
 */
package com.eltenix.analytics.internal.backend.repository

import com.eltenix.analytics.internal.backend.BackendConfig

interface ResponseParser {
    fun parseExperiments(result: String): ExperimentsResult

    fun parseOffer(result: String): OfferResult

    fun parseIdentification(result: String): IdentificationResult

    fun parseConfig(result: String): BackendConfig
}
