/*
 * Sends error messages to Android's log under one fixed tag.
 */
package com.eltenix.analytics.internal.logger

import android.util.Log

internal object Logger {
    /**
     * A null throwable logs the message alone.
     */
    fun error(message: String, throwable: Throwable?) {
        Log.e("EltenixAnalytics", message, throwable)
    }
}
