/*
 * Holds a JSON body and its headers and turns them into what a request sends. encodedHeaders
 * base64-encodes the four identifier headers and copies the rest unchanged. payload wraps the
 * UTF-8 bytes of the JSON in a CompressedPayload and compresses them. Each stage of payload runs
 * only while no error has been recorded, so the message from the first failing stage is the one
 * left on the returned payload.
 */
package unnamed

import android.util.Base64

import com.eltenix.analytics.internal.backend.repository.contentBuilder.RequestContent
import com.eltenix.analytics.internal.dataCompression.IDataCompressor
import com.eltenix.analytics.internal.logger.Logger

import java.io.UnsupportedEncodingException

class JsonContent(
    val json: String,
    var headers: Map<String, String>,
    val dataCompressor: IDataCompressor,
) : RequestContent {

    // Identifier headers whose values are sent base64-encoded
    private val base64HeaderNames = listOf(
        "DeviceId",
        "PreviousDeviceId",
        "UserId",
        "PreviousUserId"
    )

    override fun headers(): Map<String, String> {
        return headers
    }

    override fun encodedHeaders(): Map<String, String> {
        val encodedHeaders = mutableMapOf<String, String>()
        for ((key, value) in headers) {
            if (base64HeaderNames.contains(key)) {
                val newValue = try {
                    // DEFAULT may insert line breaks, and stripping them keeps the header value on
                    // one line; for example "abc" becomes "YWJj".
                    Base64.encodeToString(value.toByteArray(Charsets.UTF_8), Base64.DEFAULT)
                        .replace("\n", "")
                } catch (e: UnsupportedEncodingException) {
                    Logger.error("", e)
                    null
                }

                if (newValue == null) {
                    Logger.error("Can't encode header to base64 string [$value]")
                    encodedHeaders[key] = value
                } else {
                    encodedHeaders[key] = newValue
                }
            } else {
                encodedHeaders[key] = value
            }
        }

        return encodedHeaders
    }

    override fun jsonContent(): String {
        return json
    }

    override fun payload(): Payload {
        val payload = CompressedPayload(dataCompressor, json.toByteArray(Charsets.UTF_8), "application/json")

        // encryption stage: the payload stays plain JSON
        if (payload.error == null) {
            try {
                payload.contentType = "application/json"
            } catch (e: Exception) {
                payload.error = "Failed to encrypt JSON object"
            }
        }

        // compress
        if (payload.error == null) {
            try {
                // On success the bytes and content type are replaced together; on failure both
                // keep their earlier values and only error is set.
                val compressed = payload.compressor.compressData(payload.data, 4)
                payload.contentType = "application/zstd"
                payload.data = compressed
            } catch (e: Exception) {
                payload.error = "Failed to compress JSON object"
            }
        }
        return payload
    }

    /**
     * True only for an empty JSON string, and the headers are not considered.
     */
    override fun isEmpty(): Boolean {
        return json.isEmpty()
    }
}
