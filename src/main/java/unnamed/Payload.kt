package unnamed

/**
 * The bytes written as a request body, their content type and the error of the stage that
 * failed (null when none did).
 */
interface Payload {
    fun data(): ByteArray

    fun contentType(): String

    /**
     * When this is non-null, data and contentType are those that the failing stage left unchanged.
     */
    fun errorMessage(): String?
}
