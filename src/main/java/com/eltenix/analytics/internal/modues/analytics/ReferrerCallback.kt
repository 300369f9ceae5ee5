package com.eltenix.analytics.internal.modues.analytics

import com.eltenix.analytics.external.analytics.DTDReferralProperty
import com.eltenix.analytics.internal.logger.Logger
import com.eltenix.analytics.internal.platform.repository.playservice.ReferrerCallbackRegistry
import com.eltenix.analytics.internal.platform.repository.playservice.ReferrerState
import com.eltenix.analytics.internal.platform.repository.playservice.ReferrerStateHandler
import com.eltenix.analytics.internal.queue.QueueManager
import java.net.URLDecoder

/**
 * One install referrer request of the tracker. The referrer becomes one "rf" event; an unavailable
 * service is tried once more through the fallback connection; every other state ends the request.
 * All of it runs on the incoming queue, so a registered fallback listener sees the state before it.
 */
internal class ReferrerCallback(private val tracker: AnalyticsTracker) : ReferrerStateHandler, ReferrerCallbackRegistry {
    /**
     * Set only by a ReferrerUnavailable state. It waits for the fallback listener to be
     * registered, and the registration runs on the same queue after that state.
     */
    private var fallbackDue = false
    /**
     * Once true, a later ReferrerUnavailable falls to the warning branch, so a request makes at
     * most one fallback connection.
     */
    private var fallbackUsed = false

    override val listeners = ReferrerCallbackRegistry.FallbackListeners { listener ->
        QueueManager.runIncoming {
            if (fallbackDue) {
                // Cleared before connecting, so a listener registered twice still starts only one
                // fallback connection.
                fallbackDue = false
                fallbackUsed = true
                tracker.servicesFactory.repository.referrerSource.connectWithFallback(listener)
            }
        }
    }

    override fun onReferrerState(state: ReferrerState) = QueueManager.runIncoming {
        when {
            state is ReferrerState.ReferrerData -> tracker.sendReferrerData(referrerUtm(state.installReferrer))
            // Only ReferrerUnavailable earns a retry. ServiceUnavailable and ReferrerUnknownError
            // from the fallback dispatcher end the request.
            state == ReferrerState.ReferrerUnavailable && !fallbackUsed -> {
                Logger.info("Install referrer service unavailable, connecting once more")
                fallbackDue = true
            }
            else -> Logger.warning("Install referrer not received: ${state.javaClass.simpleName}")
        }
    }
}

private val utmKeys = mapOf(
    "utm_source" to DTDReferralProperty.Source,
    "utm_medium" to DTDReferralProperty.Medium,
    "utm_campaign" to DTDReferralProperty.Campaign,
    "utm_content" to DTDReferralProperty.Content,
    "utm_term" to DTDReferralProperty.Term
)

/**
 * The utm fields of an install referrer query string ("utm_source=a&utm_medium=b"), URL-decoded;
 * other and empty fields are left out.
 */
internal fun referrerUtm(installReferrer: String): Map<DTDReferralProperty, String> =
    installReferrer.split('&').mapNotNull { pair ->
        val (key, value) = pair.split('=', limit = 2).let { it[0] to it.getOrElse(1) { "" } }
        // Keys are matched undecoded and only values are decoded. For example,
        // "utm_source=a%20b&utm_term=&x=1" gives Source to "a b", while utm_term (empty) and x
        // (unknown) are dropped.
        utmKeys[key]?.takeIf { value.isNotEmpty() }?.let { it to URLDecoder.decode(value, "UTF-8") }
    }.toMap()
