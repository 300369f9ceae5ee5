package com.eltenix.analytics.internal.validator

/**
 * A real or subscription payment as the app reports it; orderId is reported once.
 */
data class PaymentData(
    val price: Double,
    val orderId: String,
    val productId: String,
    val currencyCode: String
)
