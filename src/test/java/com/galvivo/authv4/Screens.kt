package com.galvivo.authv4

import android.app.Activity
import android.os.Looper
import androidx.startup.InitializationProvider
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** The host's start, and a game activity to show screens over. */
internal fun gameActivity(): Activity {
    Robolectric.setupContentProvider(InitializationProvider::class.java)
    return Robolectric.buildActivity(Activity::class.java).setup().get()
}

/** Runs the posted start of the screen HiveUiActivity.launch asked for, as the host would. */
@Suppress("UNCHECKED_CAST")
internal fun startedScreen(): ActivityController<Activity> {
    idle()
    val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
    return Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup()
}

internal fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** Lets the main looper run until [done] holds (work finishing on other threads posts back to it). */
internal fun idleUntil(done: () -> Boolean) {
    repeat(250) {
        idle()
        if (done()) return
        Thread.sleep(20)
    }
}
