/*
 * Holds an optional country, and toString shows it even when null.
 */
package com.eltenix.analytics.internal.backend.repository

data class UserProperties(
    var country: String? = null
) {
    override fun toString(): String = "UserProperties(country=$country)"
}
