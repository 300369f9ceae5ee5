package unnamed

import com.eltenix.analytics.internal.dataCompression.IDataCompressor

/**
 * A payload that JsonContent fills stage by stage: each stage replaces data and contentType, or
 * sets error and leaves them as they were.
 */
class CompressedPayload(
    val compressor: IDataCompressor,
    var data: ByteArray,
    var contentType: String,
    var error: String? = null
) : Payload {
    /**
     * These read the vars at call time, so they reflect the last stage that replaced them.
     */
    override fun data(): ByteArray = data

    override fun contentType(): String = contentType

    override fun errorMessage(): String? = error
}
