/*
 * Relays the public analytics API to an IAnalytics implementation, handing most calls to
 * QueueManager.runIncoming so that their work runs as queued blocks. The only shared state is
 * analyticsLogic. initialize stores it and registers a lifecycle listener that turns background
 * and foreground transitions into stopActivity and startActivity. Inside each queued block the
 * method checks that analyticsLogic is set, runs the ValidatorRules and Validator checks and an
 * exclusion check, then delegates. Blocks that run before initialize log an error and drop the
 * call, while getters answer with a default value. The URL accessors and getCustomEventParamsCount
 * skip the queue and run on the caller's thread.
 */
package com.eltenix.analytics.internal.modues.analytics

import com.eltenix.analytics.external.analytics.DTDAccrualType
import com.eltenix.analytics.external.analytics.DTDFinishProgressionEventParameters
import com.eltenix.analytics.external.analytics.DTDReferralProperty
import com.eltenix.analytics.external.analytics.DTDStartProgressionEventParameters
import com.eltenix.analytics.internal.backend.ConfigEntry
import com.eltenix.analytics.internal.backend.repository.api.API
import com.eltenix.analytics.internal.lifecycle.ILifecycle
import com.eltenix.analytics.internal.lifecycle.ILifecycleRepository
import com.eltenix.analytics.internal.logger.Logger
import com.eltenix.analytics.internal.queue.QueueManager
import com.eltenix.analytics.internal.validator.Validator
import com.eltenix.analytics.internal.validator.ValidatorRules

/**
 * Holds no event data itself; every delegated value comes from the validators or straight from the
 * caller's arguments.
 */
internal class AnalyticsProxy : IAnalyticsProxy {
    /**
     * Stays null until initialize runs. Queued blocks read it when they execute, not when they are
     * enqueued, so a block enqueued earlier still sees a value stored before it runs.
     */
    private var analyticsLogic: IAnalytics? = null
    /**
     * Both callbacks go through the same queue as the API calls, so start and stop stay ordered
     * relative to them. Before initialize, the safe call makes them silent no-ops with no error
     * logged.
     */
    private val lifecycleListener = object : ILifecycle {
        override fun onEnterBackground() {
            QueueManager.runIncoming { analyticsLogic?.stopActivity() }
        }

        override fun onEnterForeground() {
            QueueManager.runIncoming { analyticsLogic?.startActivity() }
        }
    }

    /**
     * The field is assigned directly on the calling thread rather than through the queue, and the
     * listener is registered only after the logic is in place.
     */
    override fun initialize(analyticsLogic: IAnalytics, lifecycleRepository: ILifecycleRepository) {
        this.analyticsLogic = analyticsLogic
        lifecycleRepository.addLifeCycleListener(lifecycleListener)
    }

    override fun adImpression(
        network: String,
        revenue: Double,
        placement: String?,
        unit: String?,
    ) {
        QueueManager.runIncoming {
            // Copying the mutable field into a local gives a non-null value for the rest of the
            // block, even though analyticsLogic is a var.
            val currentAnalyticsLogic = analyticsLogic ?: run {
                validateInitialization("adImpression")
                return@runIncoming
            }

            // A null result from the validator cancels the call before the exclusion check or the
            // delegate runs.
            val validatedData = ValidatorRules.validateAdImpression(
                network,
                revenue,
                placement,
                unit
            ) ?: return@runIncoming

            // The exclusion check for this event type passes no second key, whereas customEvent
            // and the progression events pass the event name.
            if (Validator.isExcluded("adrv", null)) return@runIncoming

            currentAnalyticsLogic.adImpression(
                validatedData.network,
                validatedData.revenue,
                validatedData.placement,
                validatedData.unit
            )
        }
    }


    override fun currencyAccrual(
        currencyName: String,
        currencyAmount: Int,
        source: String,
        accrualType: DTDAccrualType,
    ) {
        QueueManager.runIncoming {
            val currentAnalyticsLogic = analyticsLogic
            if (currentAnalyticsLogic == null) {
                validateInitialization("currencyAccrual")
                return@runIncoming
            }

            val validatedData = ValidatorRules.validateCurrencyAccrual(
                currencyName,
                currencyAmount,
                source
            ) ?: return@runIncoming

            // Here the currency source, not the currency name, is the second argument of the
            // exclusion check.
            if (Validator.isExcluded("ca", source)) return@runIncoming

            // Only the name and source come from the validated data; the amount is passed on
            // exactly as the caller supplied it.
            currentAnalyticsLogic.currencyAccrual(
                validatedData.currencyName,
                currencyAmount,
                validatedData.source,
                accrualType
            )
        }
    }


    override fun currentBalance(balances: Map<String, Long>) {
        QueueManager.runIncoming {
            val currentAnalyticsLogic = analyticsLogic
            if (currentAnalyticsLogic == null) {
                validateInitialization("currentBalance")
                return@runIncoming
            }

            // Validation runs before the exclusion check, but its result is used only afterwards.
            // A null result means nothing is forwarded, although the exclusion check has still
            // been made.
            val validatedResources = ValidatorRules.validateCurrentBalance(balances)
            if (Validator.isExcluded("cb", null)) return@runIncoming

            validatedResources?.let {
                currentAnalyticsLogic.currentBalance(
                    it
                )
            }
        }
    }

    override fun customEvent(eventName: String, parameters: Map<String, Any>) {
        QueueManager.runIncoming {
            val currentAnalyticsLogic = analyticsLogic
            if (currentAnalyticsLogic == null) {
                validateInitialization("customEvent")
                return@runIncoming
            }

            val validatedEvent = ValidatorRules.validateCustomEvent(
                eventName,
                parameters
            ) ?: return@runIncoming

            if (Validator.isExcluded("ce", eventName)) return@runIncoming

            currentAnalyticsLogic.customEvent(
                validatedEvent.name,
                validatedEvent.params
            )
        }
    }

    override fun finishProgressionEvent(
        eventName: String,
        parameters: DTDFinishProgressionEventParameters,
    ) {
        QueueManager.runIncoming {
            val currentAnalyticsLogic = analyticsLogic
            if (currentAnalyticsLogic == null) {
                validateInitialization("finishProgressionEvent")
                return@runIncoming
            }

            // Validation and the delegate receive this clone, so the caller's parameters object is
            // never handed to either of them.
            val parametersCopy = parameters.clone()
            val validatedData = ValidatorRules.validateFinishProgressionEvent(
                eventName,
                parametersCopy
            ) ?: return@runIncoming

            // Start and finish progression events share the same exclusion code and both use the
            // event name as the key.
            if (Validator.isExcluded("pe", eventName)) return@runIncoming

            currentAnalyticsLogic.finishProgressionEvent(
                validatedData.eventName,
                validatedData.parameters
            )
        }
    }


    /**
     * Without initialized logic, the callback first receives 0 and then the error is logged. In
     * both cases the callback is invoked from the queued block, not from the caller's thread.
     */
    override fun getCurrentLevel(completionHandler: (Int) -> Unit) {
        QueueManager.runIncoming {
            analyticsLogic?.getCurrentLevel(completionHandler)
                ?: run {
                    completionHandler.invoke(0)
                    validateInitialization("getCurrentLevel")
                }
        }
    }

    /**
     * Runs synchronously. Before initialize it falls back to eventParamsCount from the default
     * configuration object built by ConfigEntry.
     */
    override fun getCustomEventParamsCount(): Int {
        return analyticsLogic?.getCustomEventParamsCount()
            ?: ConfigEntry.setDefaultConfiguration().eventParamsCount
    }

    /**
     * Reads the static API field immediately, without the queue or any initialization check.
     */
    override fun getCustomUrl(value: (String?) -> Unit) =
        value.invoke(API.TEST_CUSTOM_URL)

    /**
     * When the SDK is uninitialized the callback gets an empty string rather than null, which also
     * holds for the other string getters below.
     */
    override fun getDeviceId(completionHandler: (String?) -> Unit) {
        QueueManager.runIncoming {
            analyticsLogic?.getDeviceId(completionHandler) ?: run {
                completionHandler.invoke("")
                validateInitialization("getDeviceId")
            }
        }
    }

    override fun getObfuscatedAccountId(completionHandler: (String?) -> Unit) {
        QueueManager.runIncoming {
            analyticsLogic?.getObfuscatedAccountId(completionHandler) ?: run {
                completionHandler.invoke("")
                validateInitialization("getObfuscatedAccountId")
            }
        }
    }

    override fun getProxyUrl(value: (String?) -> Unit) {
        value.invoke(API.TEST_PROXY_URL)
    }

    override fun getSDKVersion(completionHandler: (String) -> Unit) {
        QueueManager.runIncoming {
            analyticsLogic?.getSDKVersion(completionHandler) ?: run {
                completionHandler.invoke("")
                validateInitialization("getSDKVersion")
            }
        }
    }

    /**
     * Before initialize the callback reports tracking as available (true).
     */
    override fun getTrackingAvailability(completionHandler: (Boolean) -> Unit) {
        QueueManager.runIncoming {
            analyticsLogic?.getTrackingAvailability(completionHandler) ?: run {
                completionHandler.invoke(true)
                validateInitialization("getTrackingAvailability")
            }
        }
    }

    override fun getUserId(completionHandler: (String?) -> Unit) {
        QueueManager.runIncoming {
            analyticsLogic?.getUserId(completionHandler) ?: run {
                completionHandler.invoke("")
                validateInitialization("getUserId")
            }
        }
    }

    override fun levelUp(level: Int, balances: Map<String, Long>) {
        QueueManager.runIncoming {
            val currentAnalyticsLogic = analyticsLogic
            if (currentAnalyticsLogic == null) {
                validateInitialization("levelUp")
                return@runIncoming
            }

            // The balances are copied into a mutable map, so validation works on its own map and
            // never on the caller's.
            val validatedBalance = ValidatorRules.validateLevelUp(level, balances.toMutableMap())

            if (Validator.isExcluded("lu", null)) return@runIncoming

            // The level itself is passed on unvalidated; only the balances go through the
            // validator.
            validatedBalance?.let {
                currentAnalyticsLogic.levelUp(level, it)
            }
        }
    }


    override fun referrer(utmData: Map<DTDReferralProperty, String>) {
        QueueManager.runIncoming {
            val currentAnalyticsLogic = analyticsLogic
            if (currentAnalyticsLogic == null) {
                validateInitialization("referrer")
                return@runIncoming
            }

            val validatedUtm = ValidatorRules.validateReferrer(utmData) ?: return@runIncoming

            if (Validator.isExcluded("rf", null)) return@runIncoming

            currentAnalyticsLogic.referrer(validatedUtm)
        }
    }

    override fun replaceUserId(fromUserId: String, toUserId: String) {
        QueueManager.runIncoming {
            val currentAnalyticsLogic = analyticsLogic ?: run {
                validateInitialization("replaceUserId")
                return@runIncoming
            }

            // Unlike most other methods, a failed validation here explicitly reports the
            // cancellation instead of returning silently.
            ValidatorRules.validateReplaceUserId("replaceUserId", fromUserId, toUserId)?.let {
                currentAnalyticsLogic.replaceUserId(it.prevUserName, it.userName)
            } ?: ValidatorRules.notifyThatMethodExecutionWasCanceled("replaceUserId")
        }
    }

    override fun sendBufferedEvents() {
        QueueManager.runIncoming {
            val currentAnalyticsLogic = analyticsLogic
            if (currentAnalyticsLogic == null) {
                validateInitialization("sendBufferedEvents")
                return@runIncoming
            }

            currentAnalyticsLogic.sendBufferedEvents()
        }
    }

    override fun setCurrentLevel(level: Int) {
        QueueManager.runIncoming {
            val currentAnalyticsLogic = analyticsLogic
            if (currentAnalyticsLogic == null) {
                validateInitialization("setCurrentLevel")
                return@runIncoming
            }

            // The level must lie between 1 and Integer.MAX_VALUE - 1. For example, level 0 falls
            // below the lower bound and goes to the cancellation notice, while level 5 reaches
            // setCurrentLevel.
            if (Validator.inInterval(
                    "SetCurrentLevel",
                    "The level argument value",
                    level,
                    1,
                    Integer.MAX_VALUE - 1
                )
            )
                currentAnalyticsLogic.setCurrentLevel(level)
            else ValidatorRules.notifyThatMethodExecutionWasCanceled("SetCurrentLevel")

        }
    }

    override fun setCustomUrl(value: String) {
        // The static field is written directly on the caller's thread. Any later read of
        // API.TEST_CUSTOM_URL, including getCustomUrl, sees the new value.
        API.TEST_CUSTOM_URL = value
    }

    override fun setProxyUrl(value: String) {
        // Like setCustomUrl, this bypasses the queue and the initialization check.
        API.TEST_PROXY_URL = value
    }

    override fun setTrackingAvailability(value: Boolean) {
        QueueManager.runIncoming {
            val currentAnalyticsLogic = analyticsLogic
            if (currentAnalyticsLogic == null) {
                validateInitialization("setTrackingAvailability")
                return@runIncoming
            }

            // No validation is done here; the flag goes straight to the delegate once
            // initialization is confirmed.
            currentAnalyticsLogic.setTrackingAvailability(value)
        }
    }

    override fun setUserId(newUserId: String) {
        QueueManager.runIncoming {
            val analytics = analyticsLogic
            if (analytics == null) {
                validateInitialization("SetUserId")
                return@runIncoming
            }

            // A null from validateUserId triggers the cancellation notice; a non-null user id is
            // forwarded.
            ValidatorRules.validateUserId("SetUserId", newUserId)?.let { userId ->
                analytics.setUserId(userId)
            } ?: ValidatorRules.notifyThatMethodExecutionWasCanceled("SetUserId")
        }
    }

    override fun socialNetworkConnect(socialNetwork: String) {
        QueueManager.runIncoming {

            val currentAnalyticsLogic = analyticsLogic
            if (currentAnalyticsLogic == null) {
                validateInitialization("socialNetworkConnect")
                return@runIncoming
            }

            // The validated social network string, named userId here, serves as both the exclusion
            // key and the delegate argument.
            val userId = ValidatorRules.validateSocialNetworkConnect(socialNetwork)
                ?: return@runIncoming

            if (Validator.isExcluded("sc", userId)) return@runIncoming

            currentAnalyticsLogic.socialNetworkConnect(userId)

        }
    }

    override fun socialNetworkPost(socialNetwork: String, reason: String) {
        QueueManager.runIncoming {
            val currentAnalyticsLogic = analyticsLogic
            if (currentAnalyticsLogic == null) {
                validateInitialization("socialNetworkPost")
                return@runIncoming
            }

            val postData =
                ValidatorRules.validateSocialNetworkPost(socialNetwork, reason) ?: return@runIncoming

            // The whole validated post object is passed as the exclusion key, not just its name.
            if (Validator.isExcluded("sp", postData)) return@runIncoming

            // Only the validated name and reason reach the delegate.
            currentAnalyticsLogic.socialNetworkPost(postData.name, postData.reason)
        }
    }

    override fun startActivity() {
        // Without initialization this is a silent no-op, unlike the event methods, which log an
        // error.
        QueueManager.runIncoming { analyticsLogic?.startActivity() }
    }

    override fun startProgressionEvent(
        eventName: String,
        parameters: DTDStartProgressionEventParameters,
    ) {
        QueueManager.runIncoming {
            val currentAnalyticsLogic = analyticsLogic
            if (currentAnalyticsLogic == null) {
                validateInitialization("startProgressionEvent")
                return@runIncoming
            }

            val parametersCopy = parameters.clone()
            val validatedData = ValidatorRules.validateStartProgressionEvent(
                eventName,
                parametersCopy
            ) ?: return@runIncoming

            if (Validator.isExcluded("pe", eventName)) return@runIncoming

            // The caller's original eventName is forwarded here, whereas finishProgressionEvent
            // forwards the name from the validation result.
            currentAnalyticsLogic.startProgressionEvent(eventName, validatedData)
        }
    }


    override fun stopActivity() {
        QueueManager.runIncoming {
            analyticsLogic?.stopActivity()
        }
    }

    override fun tutorial(step: Int) {
        QueueManager.runIncoming {
            val currentAnalyticsLogic = analyticsLogic
            if (currentAnalyticsLogic == null) {
                validateInitialization("tutorial")
                return@runIncoming
            }

            // Validation may return a step that differs from the argument, and that returned value
            // is used for both the exclusion check and the delegate.
            val validatedStep = ValidatorRules.validateTutorial(step) ?: return@runIncoming

            if (Validator.isExcluded("tr", validatedStep)) return@runIncoming

            currentAnalyticsLogic.tutorial(validatedStep)
        }
    }

    override fun virtualCurrencyPayment(
        purchaseId: String,
        purchaseType: String,
        purchaseAmount: Int,
        resources: Map<String, Int>,
    ) {
        QueueManager.runIncoming {
            val currentAnalyticsLogic = analyticsLogic
            if (currentAnalyticsLogic == null) {
                validateInitialization("virtualCurrencyPayment")
                return@runIncoming
            }

            // The resources are copied into a mutable map before validation. The delegate receives
            // the validated boundedResources together with the purchaseAmount exactly as the
            // caller supplied it.
            val paymentData = ValidatorRules.validateVirtualCurrencyPayment(
                purchaseId,
                purchaseType,
                purchaseAmount,
                resources.toMutableMap()
            ) ?: return@runIncoming

            // The exclusion key is the caller's purchaseId, not the validated one.
            if (Validator.isExcluded("vp", purchaseId)) return@runIncoming

            currentAnalyticsLogic.virtualCurrencyPayment(
                paymentData.purchaseId,
                paymentData.purchaseType,
                purchaseAmount,
                paymentData.boundedResources
            )
        }
    }


    /**
     * This only logs and never throws; each caller returns, or answers its callback with a
     * default, on its own.
     */
    private fun validateInitialization(methodName: String) {
        Logger.error("In the $methodName method an error has occurred: The SDK is not initialized yet!", null)
    }
}
