/*
 * Offer result carrying a mutable experiments list that starts empty.
 */
package com.eltenix.analytics.internal.backend.repository

class InvolvedExperimentsOffer : OfferResult() {
    var experiments: List<InvolvedExperiment> = listOf()
}
