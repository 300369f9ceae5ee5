/*
 * Declares the analytics calls of the SDK. Setters and send calls take their data and return
 * nothing. Getters hand their result to a completion handler instead of returning it;
 * getParamsCount is the only call that returns a value directly.
 */
package com.eltenix.analytics.internal.modues.analytics

import com.eltenix.analytics.external.analytics.DTDAccrualType
import com.eltenix.analytics.external.analytics.DTDFinishProgressionEventParameters
import com.eltenix.analytics.external.analytics.DTDReferralProperty
import com.eltenix.analytics.external.analytics.DTDStartProgressionEventParameters
import com.eltenix.analytics.internal.domain.events.ResourcesEvent
import com.eltenix.analytics.internal.domain.events.correncyPayment.PaymentType
import com.eltenix.analytics.internal.validator.PaymentData
import com.eltenix.analytics.internal.validator.SocialNetworkPostData
import com.eltenix.analytics.internal.validator.ValidateAdImpressionData
import org.json.JSONObject

/**
 * The analytics calls that the app makes through the SDK; answers come back through the
 * completion handlers.
 */
interface AnalyticsApi {
    fun getSdkVersion(completionHandler: (String?) -> Unit)

    fun getTrackingAvailable(completionHandler: (Boolean) -> Unit)

    fun setTrackingEnabled(enabled: Boolean)

    fun setUserLevel(level: Int)

    fun setTutorialStep(step: Int)

    /**
     * The user id arrives through completionHandler and may be null, as the String? type allows.
     */
    fun getActiveUserId(completionHandler: (String?) -> Unit)

    fun startProgressionEvent(eventName: String, parameters: DTDStartProgressionEventParameters)

    fun finishProgressionEvent(eventName: String, parameters: DTDFinishProgressionEventParameters)

    /**
     * The level arrives through completionHandler as a non-null Int.
     */
    fun getUserLevel(completionHandler: (Int) -> Unit)

    fun sendCustomEvent(eventName: String, parameters: Map<String, Any>)

    /**
     * currencyAmount is a Long, like the amount stored in CurrencyAccrualItem.
     */
    fun addCurrencyAccrualEvent(currencyName: String, currencyAmount: Long, source: String, accrualType: DTDAccrualType)

    fun sendPurchaseResources(purchaseId: String, purchaseType: String, price: Long, resources: ResourcesEvent)

    fun sendLevelUp(level: Int, balances: ResourcesEvent)

    fun sendCurrentBalance(balances: ResourcesEvent)

    fun sendBufferedEvents()

    fun sendCurrencyPayment(paymentData: PaymentData, paymentType: PaymentType)

    fun restoreSubscriptionHistory(list: List<JSONObject>)

    /**
     * block receives the Boolean answer instead of a return value.
     */
    fun checkRestoreHistory(block: (Boolean) -> Unit)

    fun sendSocialNetworkConnect(socialNetwork: String)

    fun sendSocialNetworkPost(socialNetworkPostData: SocialNetworkPostData)

    fun sendReferrerData(utmData: Map<DTDReferralProperty, String>)

    /**
     * Takes both the old and the new id, unlike changeUserId, which takes only the new one.
     */
    fun replaceUserId(fromUserId: String, toUserId: String)

    fun getObfuscatedAccountId(completionHandler: (String?) -> Unit)

    fun getDeviceIdentifier(completionHandler: (String?) -> Unit)

    /**
     * Returns its count directly, unlike the other getters, which answer through callbacks.
     */
    fun getParamsCount(): Int

    fun changeUserId(newUserId: String)

    fun sendAdImpression(adImpression: ValidateAdImpressionData)
}
