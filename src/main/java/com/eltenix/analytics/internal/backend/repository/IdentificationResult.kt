package com.eltenix.analytics.internal.backend.repository

/**
 * The answer to identification.
 */
sealed class IdentificationResult

/**
 * The backend ids that identification assigned, with what the backend knows of the user.
 */
data class BackendIds(
    val eltenixId: Long,
    val crossPlatformEltenixId: Long?,
    val eltenixIdTimestamp: Long,
    val userData: UserData?
) : IdentificationResult()

object IdentificationRejected : IdentificationResult()

/**
 * What JsonResponseParser gives when the body cannot be read, e.g. eltenixId is missing.
 */
object IdentificationReadError : IdentificationResult()

object IdentificationUnknown : IdentificationResult()
