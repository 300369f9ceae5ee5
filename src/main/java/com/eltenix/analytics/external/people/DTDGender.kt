package com.eltenix.analytics.external.people

/**
 * The user's gender; value is what the "pl" event sends, while the stored card keeps the name.
 */
enum class DTDGender(val value: String) {
    /**
     * Sent as "u"; the stored card keeps the name "Unknown".
     */
    Unknown("u"),
    Male("m"),
    Female("f")
}
