package com.eltenix.analytics.internal.domain.events.correncyPayment

/**
 * A subscription payment, written as a real payment under its own code; a repeated orderId is a
 * renewal and is not reported.
 */
internal class SubscriptionPaymentEvent(
    sessionId: Long,
    level: Int,
    price: Double,
    orderId: String,
    productId: String,
    currencyCode: String,
    inProgress: List<String>?
) : RealPaymentEvent(sessionId, level, price, orderId, productId, currencyCode, inProgress) {
    /**
     * This replaces "rp". The inherited json reads code at each call, so it writes this value.
     */
    override val code = "sbs"
}
