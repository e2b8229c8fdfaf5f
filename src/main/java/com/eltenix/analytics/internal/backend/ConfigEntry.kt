package com.eltenix.analytics.internal.backend

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The configuration that the backend gives: how many parameters a custom event keeps, and the
 * excluded events, as the names excluded per event code (an empty list excludes every event of
 * that code).
 */
@Serializable
internal data class ConfigEntry(
    @SerialName("event_params_count")
    val eventParamsCount: Int = 20,
    val excluded: Map<String, List<String>> = emptyMap(),
) {
    companion object {
        @Volatile
        var current = ConfigEntry()

        /**
         * Makes the defaults current until a configuration arrives, and returns them.
         */
        fun setDefaultConfiguration() = ConfigEntry().also { current = it }
    }
}
