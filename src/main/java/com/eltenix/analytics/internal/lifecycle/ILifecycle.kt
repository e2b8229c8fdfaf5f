/*
 * Turns activity start and stop callbacks into app-wide foreground and background signals for the
 * registered listeners.
 */
package com.eltenix.analytics.internal.lifecycle

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.util.concurrent.CopyOnWriteArrayList

/**
 * A listener told when the app as a whole moves between foreground and background.
 */
internal interface ILifecycle {
    fun onEnterBackground()
    fun onEnterForeground()
}

internal interface ILifecycleRepository {
    fun addLifeCycleListener(listener: ILifecycle)
}

/**
 * Follows the app's activities: the first one started brings the app to the foreground, the last
 * one stopped sends it to the background.
 */
internal class LifecycleRepository(application: Application) : ILifecycleRepository,
    Application.ActivityLifecycleCallbacks {
    /**
     * Copy-on-write, so a listener added during a dispatch doesn't disturb the loop in progress.
     */
    private val listeners = CopyOnWriteArrayList<ILifecycle>()
    /**
     * Counts activities started and not yet stopped. For example, A starts (0 to 1, foreground), B
     * starts (1 to 2), A stops (2 to 1), and B stops (1 to 0, background).
     */
    private var startedActivities = 0

    init {
        // Callbacks arrive from construction on.
        application.registerActivityLifecycleCallbacks(this)
    }

    override fun addLifeCycleListener(listener: ILifecycle) {
        listeners.add(listener)
    }

    override fun onActivityStarted(activity: Activity) {
        // The post-increment compares the old count, so only the move up from zero notifies.
        if (startedActivities++ == 0) listeners.forEach { it.onEnterForeground() }
    }

    override fun onActivityStopped(activity: Activity) {
        // The pre-decrement compares the new count, so only the move down to zero notifies.
        if (--startedActivities == 0) listeners.forEach { it.onEnterBackground() }
    }

    /**
     * The remaining callbacks leave the count unchanged.
     */
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = Unit
    override fun onActivityResumed(activity: Activity) = Unit
    override fun onActivityPaused(activity: Activity) = Unit
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit
    override fun onActivityDestroyed(activity: Activity) = Unit
}
