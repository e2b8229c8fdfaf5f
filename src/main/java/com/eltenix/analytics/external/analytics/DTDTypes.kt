package com.eltenix.analytics.external.analytics

/**
 * How a currency was accrued.
 */
enum class DTDAccrualType { Earned, Bought }

/**
 * The keys of the referral data that referrer reports.
 */
enum class DTDReferralProperty { Source, Medium, Content, Campaign, Term }

/**
 * What a progression event starts with; clone gives the copy that validation works on.
 */
data class DTDStartProgressionEventParameters(val difficulty: Int? = null, val source: String? = null) {
    fun clone() = copy()
}

/**
 * How a progression event ended; clone gives the copy that validation works on.
 */
data class DTDFinishProgressionEventParameters(val successfulCompletion: Boolean, val duration: Long) {
    fun clone() = copy()
}
