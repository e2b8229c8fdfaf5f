/*
 * Defines the contract between the validating front and the analytics logic. Event calls return
 * nothing, and every read except getCustomEventParamsCount answers through a completion handler
 * rather than a return value. IAnalyticsProxy adds setup and URL settings on top of these calls.
 * Its initialize supplies the logic to forward to and the lifecycle source, and the tests show
 * that a proxy never initialized still answers reads with fallback values.
 */
package com.eltenix.analytics.internal.modues.analytics

import com.eltenix.analytics.external.analytics.DTDAccrualType
import com.eltenix.analytics.external.analytics.DTDFinishProgressionEventParameters
import com.eltenix.analytics.external.analytics.DTDReferralProperty
import com.eltenix.analytics.external.analytics.DTDStartProgressionEventParameters
import com.eltenix.analytics.internal.lifecycle.ILifecycleRepository

/**
 * The calls that AnalyticsProxy hands on, once validated, to the analytics logic.
 */
internal interface IAnalytics {
    fun adImpression(network: String, revenue: Double, placement: String?, unit: String?)
    fun currencyAccrual(currencyName: String, currencyAmount: Int, source: String, accrualType: DTDAccrualType)
    fun currentBalance(balances: Map<String, Long>)
    fun customEvent(eventName: String, parameters: Map<String, Any>)
    fun startProgressionEvent(eventName: String, parameters: DTDStartProgressionEventParameters)
    fun finishProgressionEvent(eventName: String, parameters: DTDFinishProgressionEventParameters)
    fun levelUp(level: Int, balances: Map<String, Long>)
    fun referrer(utmData: Map<DTDReferralProperty, String>)
    fun socialNetworkConnect(socialNetwork: String)
    fun socialNetworkPost(socialNetwork: String, reason: String)
    fun tutorial(step: Int)
    fun virtualCurrencyPayment(purchaseId: String, purchaseType: String, purchaseAmount: Int, resources: Map<String, Int>)
    fun getCurrentLevel(completionHandler: (Int) -> Unit)
    fun setCurrentLevel(level: Int)
    /**
     * Returns directly with no handler; the tests expect it to equal a default ConfigEntry's count
     * whether or not the proxy was initialized.
     */
    fun getCustomEventParamsCount(): Int
    /**
     * The tests see a UUID string from the logic and an empty string from an uninitialized proxy.
     */
    fun getDeviceId(completionHandler: (String?) -> Unit)
    fun getObfuscatedAccountId(completionHandler: (String?) -> Unit)
    fun getSDKVersion(completionHandler: (String) -> Unit)
    fun getTrackingAvailability(completionHandler: (Boolean) -> Unit)
    fun setTrackingAvailability(value: Boolean)
    fun getUserId(completionHandler: (String?) -> Unit)
    fun setUserId(newUserId: String)
    /**
     * In the tests, the stored id becomes toUserId, and the call is canceled when either id is
     * blank.
     */
    fun replaceUserId(fromUserId: String, toUserId: String)
    fun sendBufferedEvents()
    fun startActivity()
    fun stopActivity()
}

/**
 * The app's analytics front: the calls of the logic, and its start and backend URLs.
 */
internal interface IAnalyticsProxy : IAnalytics {
    /**
     * Before this runs, the tests see reads log that the SDK is not initialized and answer
     * fallbacks instead.
     */
    fun initialize(analyticsLogic: IAnalytics, lifecycleRepository: ILifecycleRepository)
    fun getCustomUrl(value: (String?) -> Unit)
    /**
     * In the tests, events still reach the stub server when this URL is unreachable but the proxy
     * URL points at the server.
     */
    fun setCustomUrl(value: String)
    fun getProxyUrl(value: (String?) -> Unit)
    fun setProxyUrl(value: String)
}
