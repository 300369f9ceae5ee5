package com.eltenix.analytics.internal.backend.repository

/**
 * Identification answer was received with an error status code.
 */
data class UserDataErrorWithResponse(
    val responseCode: Int,
    val message: String?
) : IdentificationResult() {
    /**
     * The text says BackendUserDataErrorWithResponse, not the class name; searches of the logs
     * should use that text.
     */
    override fun toString(): String = "BackendUserDataErrorWithResponse(response=$responseCode, message=$message)"
}
