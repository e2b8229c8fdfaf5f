/*
 * Checks the arguments of each analytics call before the logic sees them. Every check goes through
 * named, which rejects blank strings, or Validator.inInterval, which rejects numbers outside a
 * closed range. Both log the method and argument that failed. A valid call comes back either as
 * its input, through takeIf, or wrapped in a small data class. An invalid call comes back as null,
 * and the tests count one cancel message per rejected call.
 */
package com.eltenix.analytics.internal.validator

import com.eltenix.analytics.external.analytics.DTDFinishProgressionEventParameters
import com.eltenix.analytics.external.analytics.DTDReferralProperty
import com.eltenix.analytics.external.analytics.DTDStartProgressionEventParameters
import com.eltenix.analytics.internal.backend.ConfigEntry
import com.eltenix.analytics.internal.logger.Logger

/**
 * Each validate function returns what the logic is to get, or null, after logging why, when the
 * call is invalid: a blank name, or a number out of its bounds.
 */
internal object ValidatorRules {
    data class AdImpression(val network: String, val revenue: Double, val placement: String?, val unit: String?)
    data class CurrencyAccrual(val currencyName: String, val source: String)
    data class CustomEvent(val name: String, val params: Map<String, Any>)
    data class FinishProgression(val eventName: String, val parameters: DTDFinishProgressionEventParameters)
    data class ReplaceUserId(val prevUserName: String, val userName: String)
    data class SocialNetworkPost(val name: String, val reason: String)
    data class VirtualCurrencyPayment(val purchaseId: String, val purchaseType: String, val boundedResources: Map<String, Int>)

    /**
     * none is true for an empty vararg, so a call with no names, such as a map without keys,
     * passes.
     */
    private fun named(methodName: String, vararg names: String): Boolean = names.none { it.isBlank() }.also {
        if (!it) Logger.error("In the $methodName method an error has occurred: a name is blank", null)
    }

    /**
     * All keys are checked before any value, and && skips the values when a key is blank. all
     * stops at the first value out of range, so only that one is logged.
     */
    private fun <T : Comparable<T>> validMap(methodName: String, map: Map<String, T>, min: T, max: T) =
        named(methodName, *map.keys.toTypedArray()) &&
            map.all { (key, value) -> Validator.inInterval(methodName, key, value, min, max) }

    fun notifyThatMethodExecutionWasCanceled(methodName: String) =
        Logger.error("The $methodName method execution was canceled", null)

    /**
     * The lower bound is inclusive, so a revenue of 0.0 passes and -0.01 fails.
     */
    fun validateAdImpression(network: String, revenue: Double, placement: String?, unit: String?) =
        if (named("adImpression", network) && Validator.inInterval("adImpression", "revenue", revenue, 0.0, Double.MAX_VALUE))
            AdImpression(network, revenue, placement, unit) else null

    /**
     * A currencyAmount of 0 is rejected because the minimum is 1, and the amount is checked but
     * not carried in CurrencyAccrual.
     */
    fun validateCurrencyAccrual(currencyName: String, currencyAmount: Int, source: String) =
        if (named("currencyAccrual", currencyName, source) &&
            Validator.inInterval("currencyAccrual", "currencyAmount", currencyAmount, 1, Int.MAX_VALUE)
        ) CurrencyAccrual(currencyName, source) else null

    fun validateCurrentBalance(balances: Map<String, Long>) =
        balances.takeIf { validMap("currentBalance", it, 0L, Long.MAX_VALUE) }

    /**
     * Every key is checked for blankness, including keys dropped afterwards. Entries past
     * eventParamsCount are dropped in iteration order, so three parameters with a count of 2 keep
     * the first two.
     */
    fun validateCustomEvent(eventName: String, parameters: Map<String, Any>) =
        if (named("customEvent", eventName, *parameters.keys.toTypedArray()))
            CustomEvent(eventName, parameters.entries.take(ConfigEntry.current.eventParamsCount).associate { it.toPair() })
        else null

    fun validateStartProgressionEvent(eventName: String, parameters: DTDStartProgressionEventParameters) =
        parameters.takeIf {
            // A missing difficulty counts as 0 and passes, so only a negative difficulty fails.
            named("startProgressionEvent", eventName) &&
                Validator.inInterval("startProgressionEvent", "difficulty", it.difficulty ?: 0, 0, Int.MAX_VALUE)
        }

    fun validateFinishProgressionEvent(eventName: String, parameters: DTDFinishProgressionEventParameters) =
        if (named("finishProgressionEvent", eventName) &&
            Validator.inInterval("finishProgressionEvent", "duration", parameters.duration, 0L, Long.MAX_VALUE)
        ) FinishProgression(eventName, parameters) else null

    /**
     * Level 0 is rejected, and the upper bound stops one below Int.MAX_VALUE.
     */
    fun validateLevelUp(level: Int, balances: MutableMap<String, Long>) = balances.takeIf {
        Validator.inInterval("levelUp", "level", level, 1, Int.MAX_VALUE - 1) && validMap("levelUp", it, 0L, Long.MAX_VALUE)
    }

    /**
     * Only the values are checked for blankness, since the keys are DTDReferralProperty constants.
     */
    fun validateReferrer(utmData: Map<DTDReferralProperty, String>) =
        utmData.takeIf { named("referrer", *it.values.toTypedArray()) }

    fun validateUserId(methodName: String, userId: String) = userId.takeIf { named(methodName, it) }

    fun validateReplaceUserId(methodName: String, fromUserId: String, toUserId: String) =
        if (named(methodName, fromUserId, toUserId)) ReplaceUserId(fromUserId, toUserId) else null

    fun validateSocialNetworkConnect(socialNetwork: String) =
        socialNetwork.takeIf { named("socialNetworkConnect", it) }

    fun validateSocialNetworkPost(socialNetwork: String, reason: String) =
        if (named("socialNetworkPost", socialNetwork, reason)) SocialNetworkPost(socialNetwork, reason) else null

    /**
     * Step 0 is allowed and any negative step fails.
     */
    fun validateTutorial(step: Int) = step.takeIf { Validator.inInterval("tutorial", "step", it, 0, Int.MAX_VALUE) }

    /**
     * Each resource amount must be at least 1, while purchaseAmount may be 0.
     */
    fun validateVirtualCurrencyPayment(
        purchaseId: String,
        purchaseType: String,
        purchaseAmount: Int,
        resources: MutableMap<String, Int>,
    ) = if (named("virtualCurrencyPayment", purchaseId, purchaseType) &&
        Validator.inInterval("virtualCurrencyPayment", "purchaseAmount", purchaseAmount, 0, Int.MAX_VALUE) &&
        validMap("virtualCurrencyPayment", resources, 1, Int.MAX_VALUE)
    ) VirtualCurrencyPayment(purchaseId, purchaseType, resources) else null
}
