package com.galvivo

import android.app.Activity
import com.galvivo.ui.OnActivityLifecycle
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The game's activity as the SDK sees it: the most recent one, and the listeners that hear its
 * lifecycle events (HiveUnityPlayerActivity hands each event on).
 */
object HiveActivity {
    private val lifecycleListeners = CopyOnWriteArrayList<OnActivityLifecycle>()

    @get:JvmName("recentActivity")
    @set:JvmName("recentActivity")
    lateinit var recentActivity: Activity

    @JvmStatic
    fun getRecentActivity(): Activity = recentActivity

    @JvmStatic
    fun setRecentActivity(activity: Activity) {
        recentActivity = activity
    }

    @JvmStatic
    fun registerHiveActivityLifecycleListeners(listener: OnActivityLifecycle) {
        lifecycleListeners.addIfAbsent(listener)
    }

    @JvmStatic
    fun unregisterHiveActivityLifecycleListeners(listener: OnActivityLifecycle) {
        lifecycleListeners.remove(listener)
    }

    /** The registered listeners, for the game's activity to hand its events to. */
    @JvmStatic
    fun getLifecycleListeners(): List<OnActivityLifecycle> = lifecycleListeners
}
