/*
 * Pairs the request payload text with the Identifiers sent alongside it.
 */
package com.eltenix.analytics.internal.backend.repository

import com.eltenix.analytics.internal.backend.Identifiers

data class BackendMessage(
    val data: String,
    val id: Identifiers
)
