package com.eltenix.analytics.internal.validator

import com.eltenix.analytics.internal.backend.ConfigEntry
import com.eltenix.analytics.internal.logger.Logger

internal object Validator {
    /**
     * True when value lies within [min, max]; otherwise the error is logged.
     */
    fun <T : Comparable<T>> inInterval(methodName: String, argument: String, value: T, min: T, max: T): Boolean =
        (value in min..max).also {
            if (!it) Logger.error("In the $methodName method an error has occurred: $argument $value is out of [$min, $max]", null)
        }

    /**
     * True when the current configuration excludes the event of this code with this name.
     */
    fun isExcluded(code: String, name: Any?): Boolean {
        val names = ConfigEntry.current.excluded[code] ?: return false
        val key = if (name is ValidatorRules.SocialNetworkPost) name.name else name?.toString()
        return names.isEmpty() || key in names
    }
}
