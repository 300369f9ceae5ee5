package com.eltenix.analytics.internal.backend.repository

/**
 * The answer to an offer request.
 */
sealed class OfferResult

/**
 * Transport errors: no answer was read.
 */
object OfferEmpty : OfferResult()
