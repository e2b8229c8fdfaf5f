package com.eltenix.analytics.internal.queue

import com.eltenix.analytics.internal.logger.Logger
import java.util.concurrent.Executors

/**
 * Runs the analytics calls one at a time, in the order they came, on its own thread.
 */
internal object QueueManager {
    private val executor = Executors.newSingleThreadExecutor { Thread(it, "eltenix-analytics").apply { isDaemon = true } }

    fun runIncoming(block: () -> Unit) {
        executor.execute {
            try {
                block()
            } catch (e: Exception) {
                Logger.error("An analytics call has failed", e)
            }
        }
    }
}
