package com.eltenix.analytics.internal.domain.events.correncyPayment

/**
 * Whether a currency payment is a one-off real payment or a subscription.
 */
enum class PaymentType {
    /**
     * A one-off real-money payment, as opposed to a recurring Subscription.
     */
    Real,
    Subscription
}
