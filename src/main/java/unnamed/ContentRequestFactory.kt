/*
 * Builds request content for a JSON body by copying the identifiers into a header map, then
 * wrapping the JSON, headers and compressor in a JsonContent. That JsonContent later
 * base64-encodes some of those headers and compresses the body.
 */
package unnamed

import com.eltenix.analytics.internal.backend.Identifiers
import com.eltenix.analytics.internal.backend.repository.contentBuilder.RequestContent
import com.eltenix.analytics.internal.dataCompression.IDataCompressor

class ContentRequestFactory(
    var dataCompressor: IDataCompressor
) : ContentRequestBuilder {

    override fun build(json: String, ids: Identifiers): RequestContent {
        val headers = mutableMapOf<String, String>().apply {
            put("DeviceId", ids.deviceId)
            ids.previousDeviceId?.let { put("PreviousDeviceId", it) }
            ids.userId?.let { put("UserId", it) }
            ids.previousUserId?.let { put("PreviousUserId", it) }
            ids.eltenixId?.let { put("EltenixId", it.toString()) }
            ids.crossPlatformEltenixId?.let { put("CrossPlatformEltenixId", it.toString()) }
            ids.eltenixIdTimestamp?.let { put("EltenixIdTimestamp", it.toString()) }
            // This header is added on every call, next to DeviceId, while identifiers that are
            // null get no header at all.
            put("X-Id-Encoding", "base64")
        }
        return JsonContent(json, headers, dataCompressor)
    }
}
