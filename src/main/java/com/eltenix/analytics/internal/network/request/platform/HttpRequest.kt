/*
 * Sends one HTTP request over HttpURLConnection and turns the outcome into a Response value. send
 * builds the URL, sets timeouts and the method, writes a body for POST, connects, and then
 * branches on the status code. Every exception inside send is caught and becomes
 * ResponseDataReadError, so callers get a Response rather than a thrown exception. The URL is kept
 * in a field only so that writeBody can log it after send has set it.
 */
package com.eltenix.analytics.internal.network.request.platform

import com.eltenix.analytics.internal.backend.repository.contentBuilder.RequestContent
import com.eltenix.analytics.internal.logger.Logger
import com.eltenix.analytics.internal.network.IRequest
import com.eltenix.analytics.internal.network.Response
import com.eltenix.analytics.internal.network.request.RequestType
import com.eltenix.analytics.internal.utils.JsonPretty
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL

internal class HttpRequest(
    private val urlBuilder: UrlBuilder,
    private val type: RequestType,
    private val requestContent: RequestContent,
    private val requestIdentifier: String
) : IRequest {

    /**
     * Set at the start of send, before writeBody reads it for logging.
     */
    private var url: URL? = null

    override fun send(): Response {
        var connection: HttpURLConnection? = null

        return try {
            url = urlBuilder.buildUrl()
            connection = url!!.openConnection() as? HttpURLConnection

            connection ?: return Response.ResponseConnectionNull

            connection.apply {
                // The timeouts are in milliseconds: 10 s to wait for data and 60 s to open the
                // connection.
                readTimeout = 10000
                connectTimeout = 60000
                // Getting the output stream in writeBody already connects, so the later connect()
                // call is ignored for POST.
                if (type == RequestType.POST) {
                    requestMethod = "POST"
                    writeBody(this, type)
                } else {
                    requestMethod = "GET"
                }
                connect()
            }

            // Status 422 gets its own result so the caller can stop retrying. Status 200 and 202
            // read the body. Any other code, for example 500, becomes ResponseError with the
            // server's code and message.
            if (connection.responseCode == 422) {
                Response.DoNotRetryIdentification(
                    responseCode = connection.responseCode
                )
            } else if (connection.responseCode == HttpURLConnection.HTTP_OK || connection.responseCode == HttpURLConnection.HTTP_ACCEPTED) {
                connection.inputStream?.let { readResponse(it) }
                    ?: Response.ResponseInputNull
            } else {
                Response.ResponseError(
                    responseCode = connection.responseCode,
                    responseMessage = connection.responseMessage
                )
            }
        } catch (e: Exception) {
            connection?.disconnect()
            // This also catches failures from buildUrl, openConnection, writeBody and reading the
            // status.
            Response.ResponseDataReadError(e.message)
        } finally {
            // Runs after every outcome, including the early ResponseConnectionNull return, where
            // connection is null and nothing is closed.
            connection?.closeConnection()
        }
    }

    private fun HttpURLConnection.closeConnection() {
        try {
            // For status 400 and above the body arrives on errorStream, and asking for inputStream
            // would throw, so the stream to close is chosen by status. Failures while closing are
            // ignored so that disconnect still runs.
            if (responseCode >= HttpURLConnection.HTTP_BAD_REQUEST) {
                errorStream?.close()
            } else {
                inputStream?.close()
            }
        } catch (e: Exception) {
        }
        disconnect()
    }

    private fun writeBody(connection: HttpURLConnection, requestType: RequestType) {
        // With empty content, doOutput stays unset and neither a body nor a Content-type header is
        // sent, even for POST.
        if (requestContent.isEmpty()) return
        val payload = requestContent.payload()
        // A payload error is only logged, and the request still goes out with whatever
        // payload.data() returns.
        payload.errorMessage()?.let {
            Logger.warning("$it Try sent raw json")
        }

        connection.setRequestProperty("Content-type", payload.contentType())
        // Encoded headers are set after Content-type, so an entry with the same key replaces it.
        requestContent.encodedHeaders().onEach {
            connection.setRequestProperty(it.key, it.value)
        }

        // The log shows the JSON content and both header maps, not payload.data(), which holds the
        // bytes actually written.
        val requestMethodDescription = "[Network Module] \n Method: ${requestType.name}\n URL: $url"
        val headersDescription =
            requestContent.headers().map { "\t\t${it.key}: ${it.value}" }.joinToString(separator = ",\n")
        val encodedHeadersDescription =
            requestContent.encodedHeaders().map { "\t\t${it.key}: ${it.value}" }.joinToString(separator = ",\n")
        val requestIdentifierDescription =
            if (requestIdentifier.isNotEmpty()) " Content UUID: $requestIdentifier\n" else ""
        val contentType = payload.contentType()
        val contentDescription = "Content: ${JsonPretty.toPrettyJson(requestContent.jsonContent())}"
        val fullMessage = "$requestMethodDescription\n " +
                "Content-type: $contentType\n " +
                "Headers: \n$headersDescription\n " +
                "EncodedHeaders: \n$encodedHeadersDescription" +
                "\n$requestIdentifierDescription $contentDescription\n"
        Logger.debug(fullMessage)

        // doOutput must be true before outputStream is requested, and closing the stream finishes
        // the body before the status is read.
        connection.doOutput = true
        connection.outputStream.write(payload.data())
        connection.outputStream.flush()
        connection.outputStream.close()
    }

    private fun readResponse(stream: InputStream): Response {
        return try {
            val buffer = ByteArray(4096)
            val bos = ByteArrayOutputStream()
            var len: Int
            // Copies the body in 4096-byte chunks until read returns -1 at end of stream, or 0. It
            // then decodes the whole buffer as UTF-8 at once, so a multibyte character split
            // across chunks is still decoded correctly.
            while (stream.read(buffer).also { len = it } > 0) {
                bos.write(buffer, 0, len)
            }
            Response.ResponseResult(bos.toByteArray().toString(Charsets.UTF_8))
        } catch (e: IOException) {
            Response.ResponseDataReadError(e.message)
        }
    }
}
