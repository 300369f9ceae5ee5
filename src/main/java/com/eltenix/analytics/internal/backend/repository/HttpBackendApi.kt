/*
 * Sends each BackendApi call as a POST to a fixed path under baseUrl(). The appId goes in as a
 * query parameter, and contentBuilder makes the body from the message's data and identifiers. Each
 * method maps the Response subtype returned by send() onto its own result type. Successful config,
 * identification, experiment and offer bodies go to jsonParser, while receipt and messaging bodies
 * are read here with org.json. The class keeps no state beyond its three injected collaborators,
 * and calls can be made in any order.
 */
package com.eltenix.analytics.internal.backend.repository

import com.eltenix.analytics.external.anticheat.DTDReceiptStatus
import com.eltenix.analytics.external.anticheat.DTDVerifyResponse
import com.eltenix.analytics.internal.backend.BackendConfig
import com.eltenix.analytics.internal.backend.ConfigErr
import com.eltenix.analytics.internal.backend.ConfigNoConnection
import com.eltenix.analytics.internal.logger.Logger
import com.eltenix.analytics.internal.modues.messaging.objects.MessagingButton
import com.eltenix.analytics.internal.modues.messaging.objects.MessagingCategory
import com.eltenix.analytics.internal.modues.messaging.objects.MessagingConfig
import com.eltenix.analytics.internal.network.INetwork
import com.eltenix.analytics.internal.network.Response
import org.json.JSONObject
import unnamed.ContentRequestBuilder

/**
 * network builds and sends every request, contentBuilder makes each body, and jsonParser reads
 * successful bodies. All three are read-only vals.
 */
class HttpBackendApi(val network: INetwork, val contentBuilder: ContentRequestBuilder, val jsonParser: ResponseParser) :
    BackendApi {
    /**
     * Asks the backend to check a purchase receipt. Exceptions raised while sending or parsing
     * become ReceiptInternalError instead of reaching the caller.
     */
    override fun verifyPayment(appId: String, message: BackendMessage): DTDVerifyResponse {
        val request = network.post("${baseUrl()}/v2/verify/payment").apply {
            setQueryParam("appId", appId)
            setContent(contentBuilder.build(message.data, message.id))
        }.build()

        // The try covers send and the JSON reading below, so a body without a status key throws
        // JSONException and lands in the catch.
        return try {
            when (val response = request.send()) {
                is Response.ResponseResult -> {

                    val jsonResult = JSONObject(response.result)
                    val status = jsonResult.getLong("status")
                    // A missing or JSON-null verificationResult becomes an empty string. This
                    // local shadows the message parameter, which is no longer needed once the
                    // request is built.
                    val message = if (jsonResult.isNull("verificationResult")) {
                        ""
                    } else {
                        jsonResult.getString("verificationResult")
                    }

                    val result = DTDVerifyResponse(
                        status = when (status) {
                            0L -> DTDReceiptStatus.ReceiptValid
                            1L -> DTDReceiptStatus.ReceiptNotValid
                            2L -> DTDReceiptStatus.ReceiptServerError
                            else -> DTDReceiptStatus.ReceiptServerError
                        },
                        verificationResult = message
                    )

                    Logger.info("[Backend Module] Receipt verification result: \n\t$result", null)
                    result
                }

                is Response.ResponseError -> {
                    // An HTTP error status gives ReceiptServerError with null text, unlike the
                    // internal error used for every other failure kind.
                    Logger.error("[Backend Module] Failed to send receipt, status code: ${response.responseCode}", null)
                    DTDVerifyResponse(DTDReceiptStatus.ReceiptServerError, null)
                }

                else -> {
                    Logger.error("[Backend Module] Failed to send receipt")
                    DTDVerifyResponse(DTDReceiptStatus.ReceiptInternalError, null)
                }
            }
        } catch (e: Exception) {
            Logger.error("[Backend Module] Can't build request for verification of receipt. Error:", e)
            DTDVerifyResponse(DTDReceiptStatus.ReceiptInternalError, null)
        }
    }

    /**
     * Only a ResponseResult counts as Sent, and its body is not read. Every other kind is Failed,
     * and only HTTP errors and read errors are logged, each with the report uuid.
     */
    override fun sendReport(appId: String, message: BackendMessage, reportUuid: String): ReportResult {
        val request = network.post("${baseUrl()}/v2/analytics/report").apply {
            setQueryParam("appId", appId)
            setContent(contentBuilder.build(message.data, message.id))
            setRequestIdentifier(reportUuid)
        }.build()

        return when (val response = request.send()) {
            is Response.ResponseResult -> {
                ReportResult.Sent
            }

            is Response.ResponseError -> {
                Logger.error(
                    "Failed to send Report [$reportUuid] " +
                        "with status code: ${response.responseCode} ${response.responseMessage}",
                    null
                )
                ReportResult.Failed
            }

            is Response.ResponseDataReadError -> {
                Logger.error("Report [$reportUuid] submission failed: ${response.message}")
                ReportResult.Failed
            }

            else -> ReportResult.Failed
        }
    }

    /**
     * Any non-success response yields an empty MessagingConfig. The parsing is not inside a try,
     * so a missing key throws JSONException to the caller.
     */
    override fun fetchMessagingConfig(appId: String, message: BackendMessage): MessagingConfig {
        val request = network.post("${baseUrl()}/v2/messaging/config").apply {
            setQueryParam("appId", appId)
            setContent(contentBuilder.build(message.data, message.id))
        }.build()
        return when (val response = request.send()) {
            is Response.ResponseResult -> {
                val res = MessagingConfig()
                // The expected shape is
                // {"pushCategories":{"version":n,"categories":[{"id":s,"buttons":[{"id":s,"activationMode":s,"text":s}]}]}},
                // and every one of these keys is required.
                val messagingCategories = JSONObject(response.result).getJSONObject("pushCategories")
                messagingCategories.getLong("version")
                val categoriesInParsedJSON = messagingCategories.getJSONArray("categories")

                for (i in 0 until categoriesInParsedJSON.length()) {
                    val cat = categoriesInParsedJSON.getJSONObject(i)
                    val categoryId = cat.getString("id")
                    val buttonsInJSON = cat.getJSONArray("buttons")
                    val buttons = buttonsInJSON.run {
                        val btns = ArrayList<MessagingButton>()
                        for (j in 0 until length()) {
                            // The cast means a button element that is not a JSON object throws
                            // ClassCastException.
                            val button = get(j) as JSONObject
                            val buttonId = button.getString("id")
                            val buttonActivationMode = button.getString("activationMode")
                            val buttonTitle = button.getString("text")
                            btns.add(MessagingButton(buttonId, buttonActivationMode, buttonTitle))
                        }
                        btns
                    }
                    res.categories.add(MessagingCategory(categoryId, buttons))
                }
                res
            }
            else -> MessagingConfig()
        }
    }

    /**
     * A read failure, a null connection and an HTTP error all give ConfigNoConnection, and only
     * the HTTP error is logged. Any other unlisted Response kind gives ConfigErr.
     */
    override fun fetchConfig(appId: String, message: BackendMessage): BackendConfig {
        val request = network.post("${baseUrl()}/v2/analytics/config").apply {
            setQueryParam("appId", appId)
            setContent(contentBuilder.build(message.data, message.id))
        }.build()

        return when (val response = request.send()) {
            is Response.ResponseResult -> {
                jsonParser.parseConfig(response.result)
            }

            is Response.ResponseDataReadError,
            is Response.ResponseConnectionNull -> ConfigNoConnection

            is Response.ResponseError -> {
                Logger.error("${response.responseCode} ${response.responseMessage}", null)
                ConfigNoConnection
            }

            else -> ConfigErr
        }
    }

    /**
     * Nothing is logged here. DoNotRetryIdentification becomes IdentificationRejected, and a read
     * error becomes IdentificationReadError. An HTTP error carries its code and message in
     * UserDataErrorWithResponse. Any other kind, including ResponseConnectionNull, becomes
     * IdentificationUnknown.
     */
    override fun identify(appId: String, message: BackendMessage): IdentificationResult {
        val request = network.post("${baseUrl()}/v2/analytics/identification").apply {
            setQueryParam("appId", appId)
            setContent(contentBuilder.build(message.data, message.id))
        }.build()

        return when (val response = request.send()) {
            is Response.ResponseResult -> {
                jsonParser.parseIdentification(response.result)
            }

            is Response.DoNotRetryIdentification -> IdentificationRejected

            is Response.ResponseDataReadError -> IdentificationReadError

            is Response.ResponseError -> {
                UserDataErrorWithResponse(response.responseCode, response.responseMessage)
            }

            else -> IdentificationUnknown
        }
    }

    /**
     * DoNotRetryIdentification, read errors, a null connection and a logged HTTP error all give
     * ExperimentsEmpty. Only unlisted Response kinds give ExperimentsUnknown.
     */
    override fun fetchExperiments(appId: String, message: BackendMessage): ExperimentsResult {
        val request = network.post("${baseUrl()}/v2/remoteconfig/experiments").apply {
            setQueryParam("appId", appId)
            setContent(contentBuilder.build(message.data, message.id))
        }.build()

        return when (val response = request.send()) {
            is Response.ResponseResult -> {
                jsonParser.parseExperiments(response.result)
            }

            is Response.DoNotRetryIdentification,
            is Response.ResponseDataReadError,
            is Response.ResponseConnectionNull -> ExperimentsEmpty

            is Response.ResponseError -> {
                Logger.error("${response.responseCode} ${response.responseMessage}", null)
                ExperimentsEmpty
            }

            else -> ExperimentsUnknown
        }
    }

    /**
     * Read errors, a null connection and a logged HTTP error give OfferEmpty.
     * DoNotRetryIdentification is not listed here, unlike in fetchExperiments, so it falls to the
     * else branch and gives NoOffer.
     */
    override fun fetchOffer(appId: String, message: BackendMessage): OfferResult {
        val request = network.post("${baseUrl()}/v2/remoteconfig/offer").apply {
            setQueryParam("appId", appId)
            setContent(contentBuilder.build(message.data, message.id))
        }.build()

        return when (val response = request.send()) {
            is Response.ResponseResult -> {
                jsonParser.parseOffer(response.result)
            }

            is Response.ResponseDataReadError,
            is Response.ResponseConnectionNull -> OfferEmpty

            is Response.ResponseError -> {
                Logger.error("${response.responseCode} ${response.responseMessage}", null)
                OfferEmpty
            }

            else -> NoOffer
        }
    }

    /**
     * The host comes from the system property eltenix.baseUrl when it is set (runs and tests point
     * it at the backend stand-in), otherwise it is the fixed default; the test suffix stays empty.
     */
    fun baseUrl(): String = buildString {
        // getProperty returns null when the property is unset, and orEmpty turns that into an
        // empty string, so an unset or empty property both select the default host. The property
        // is read on every call, so a change applies to the next request. A trailing slash in the
        // value would produce a doubled slash before v2.
        val baseUrl = System.getProperty("eltenix.baseUrl").orEmpty()
        if (baseUrl.isNotEmpty()) {
            append(baseUrl)
        } else {
            append("https://statgw.example")
        }

        val testSuffix = ""
        if (testSuffix.isNotEmpty()) {
            append(testSuffix)
        }
    }
}
