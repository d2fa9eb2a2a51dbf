/*
 * Temporarily sets the activity's requested orientation, then restores appOrientation. lock
 * records the target, unlock restores and clears only a recorded lock, and destroy clears the
 * record without restoring.
 */
package com.galvivo.ui.common.controller

import android.app.Activity
import java.util.concurrent.atomic.AtomicInteger

class HiveUiOrientationHelper(
    val activity: Activity,
    val appOrientation: Int
) {
    companion object {
        private val counter = AtomicInteger(0)
    }

    val instanceId = counter.getAndIncrement()
    /**
     * This map belongs to each instance and is keyed by its own instanceId, so it holds at most
     * one entry.
     */
    val orientationMap = mutableMapOf<Int, Int>()

    fun lock(targetOrientation: Int) {
        if (appOrientation != targetOrientation) {
            orientationMap[instanceId] = targetOrientation
            activity.requestedOrientation = targetOrientation
        }
    }

    fun unlock() {
        // Without an earlier lock that changed the orientation, unlock does nothing.
        if (orientationMap[instanceId] != null) {
            if (appOrientation != orientationMap[instanceId]) {
                activity.requestedOrientation = appOrientation
            }
            orientationMap.remove(instanceId)
        }
    }

    /**
     * Forgets the lock but leaves the activity's current orientation as it is.
     */
    fun destroy() {
        if (orientationMap[instanceId] != null) {
            orientationMap.remove(instanceId)
        }
    }
}
