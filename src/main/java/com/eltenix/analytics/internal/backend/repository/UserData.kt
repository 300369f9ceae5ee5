/*
 * Identification result holding eleven optional user attributes, each null until set. As a data
 * class, it compares and copies using all of them.
 */
package com.eltenix.analytics.internal.backend.repository

data class UserData(
    var created: Long? = null,
    var isNewUser: Boolean? = null,
    var firstVersion: String? = null,
    var payingCapacity: Long? = null,
    var paymentsCount: Long? = null,
    var paymentsSum: Double? = null,
    var subscriptionPaymentsCount: Long? = null,
    var subscriptionPaymentsSum: Double? = null,
    var subscriptionStatus: Long? = null,
    var channel: Long? = null,
    var campaign: Long? = null,
) : IdentificationResult() {
    /**
     * Writes one tab-indented, newline-ended line for each non-null field in declaration order and
     * skips the null ones. With created=5 and channel=2 set, it gives "\tcreated: 5\n\tchannel:
     * 2\n". When every field is null the builder stays empty, and ifEmpty returns "Empty failed"
     * instead.
     */
    override fun toString(): String = buildString {
        created?.let {
            appendLine("\tcreated: $it")
        }
        isNewUser?.let {
            appendLine("\tisNewUser: $it")
        }
        firstVersion?.let {
            appendLine("\tfirstVersion: $it")
        }
        payingCapacity?.let {
            appendLine("\tpayingCapacity: $it")
        }
        paymentsCount?.let {
            appendLine("\tpaymentsCount: $it")
        }
        paymentsSum?.let {
            appendLine("\tpaymentsSum: $it")
        }
        subscriptionPaymentsCount?.let {
            appendLine("\tsubscriptionPaymentsCount: $it")
        }
        subscriptionPaymentsSum?.let {
            appendLine("\tsubscriptionPaymentsSum: $it")
        }
        subscriptionStatus?.let {
            appendLine("\tsubscriptionStatus: $it")
        }
        channel?.let {
            appendLine("\tchannel: $it")
        }
        campaign?.let {
            appendLine("\tcampaign: $it")
        }
    }.ifEmpty { "Empty failed" }
}
