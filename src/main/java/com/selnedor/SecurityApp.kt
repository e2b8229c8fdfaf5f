/*
 * On create, runs the startup check and then builds the analytics proxy over a logic backed by the
 * app's SQLite store, together with a lifecycle repository for this application.
 */
package com.selnedor

import android.app.Application
import com.eltenix.analytics.internal.lifecycle.LifecycleRepository
import com.eltenix.analytics.internal.modues.analytics.AnalyticsLogic
import com.eltenix.analytics.internal.modues.analytics.AnalyticsProxy
import com.eltenix.analytics.internal.modues.analytics.IAnalyticsProxy
import com.eltenix.analytics.internal.storage.sqlite.AnalyticsStorage

class SecurityApp : Application() {
    /**
     * lateinit, so reading it before onCreate has run throws.
     */
    internal lateinit var analytics: IAnalyticsProxy

    override fun onCreate() {
        super.onCreate()
        StartupCheckNotifier.recordLaunchAndNotify(this)
        analytics = AnalyticsProxy().apply { initialize(AnalyticsLogic(AnalyticsStorage(this@SecurityApp)), LifecycleRepository(this@SecurityApp)) }
    }
}
