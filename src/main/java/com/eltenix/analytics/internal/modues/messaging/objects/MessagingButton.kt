/*
 * Holds one button's id, activation mode and text, all of them mutable.
 */
package com.eltenix.analytics.internal.modues.messaging.objects

internal data class MessagingButton(
        var id: String,
        var activationMode: String,
        var text: String,
)
