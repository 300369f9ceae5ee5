package com.eltenix.analytics.internal.modues.messaging

import com.eltenix.analytics.internal.backend.Identifiers
import com.eltenix.analytics.internal.backend.repository.BackendApi
import com.eltenix.analytics.internal.backend.repository.BackendMessage
import com.eltenix.analytics.internal.logger.Logger
import com.eltenix.analytics.internal.modues.messaging.objects.MessagingConfig
import com.eltenix.analytics.internal.modues.messaging.objects.MessagingRequestObject
import com.eltenix.analytics.internal.queue.QueueManager
import org.json.JSONObject

/**
 * Asks the backend for the push categories and their buttons and keeps the last answer. A reply
 * that fetchMessagingConfig cannot parse is logged and the categories held before are kept.
 */
internal class PushCategories(
    private val backendApi: BackendApi,
    private val appId: String,
    private val identifiers: () -> Identifiers,
    private val request: MessagingRequestObject,
) {
    /**
     * Replaced on the incoming queue and read from other threads, so volatile makes the new answer
     * visible.
     */
    @Volatile
    var config = MessagingConfig()
        /**
         * Only fetch replaces it, and always with a whole new object.
         */
        private set

    /**
     * Fetches run one after another on the incoming queue, so two answers never interleave.
     */
    fun fetch() = QueueManager.runIncoming {
        val json = JSONObject().apply {
            accumulate("sdkVersion", request.sdkVersion)
            accumulate("sdkCodeVersion", request.sdkCodeVersion)
            accumulate("appVersion", request.appVersion)
            accumulate("categoriesVersion", request.categoriesVersion)
            accumulate("language", request.language)
        }.toString()
        try {
            // The field is assigned only after a successful parse, so a failure leaves the
            // previous categories in place.
            config = backendApi.fetchMessagingConfig(appId, BackendMessage(json, identifiers()))
        } catch (e: Exception) {
            // A missing key throws JSONException, a button that is not an object ClassCastException.
            Logger.error("[Messaging] Can't read the push categories", e)
        }
    }
}
