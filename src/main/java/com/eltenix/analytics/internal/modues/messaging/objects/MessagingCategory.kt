/*
 * Pairs a category id with its list of MessagingButton entries.
 */
package com.eltenix.analytics.internal.modues.messaging.objects

internal data class MessagingCategory(
        var id: String,
        var buttons: List<MessagingButton>,
)
