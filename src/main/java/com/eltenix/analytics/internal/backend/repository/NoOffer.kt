/*
 * Single shared offer result that fetchOffer returns for unlisted response kinds.
 */
package com.eltenix.analytics.internal.backend.repository

object NoOffer : OfferResult()
