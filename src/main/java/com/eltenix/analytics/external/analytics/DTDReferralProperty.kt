package com.eltenix.analytics.external.analytics

/**
 * The utm fields of a referrer the app reports.
 */
enum class DTDReferralProperty {
    Source,
    Medium,
    Content,
    Campaign,
    Term
}
