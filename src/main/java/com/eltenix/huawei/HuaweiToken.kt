/*
 * Holds the chosen identifier, any error text, and the ad-tracking limit flag.
 */
package com.eltenix.huawei

data class HuaweiToken(
	var tokenId: String? = null,
	var exception: String? = null,
	var isLimitAdTrackingEnabled : Boolean = true)
