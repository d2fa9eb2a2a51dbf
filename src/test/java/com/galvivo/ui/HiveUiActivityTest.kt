/*
 * Tests HiveUiActivity's launch helpers and how it forwards to an OnActivityLifecycle listener.
 * The launch helpers start the activity through the main looper, so each test idles that looper
 * before reading the started intent. The intent is then fed to a Robolectric controller to run the
 * screen. Events and saved state reach the listener passed at launch, including across a recreate.
 */
package com.galvivo.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.PersistableBundle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import androidx.startup.InitializationProvider
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class HiveUiActivityTest {
    @Before
    fun start() {
        // Each test runs the manifest's initializers first, as the host does at start.
        Robolectric.setupContentProvider(InitializationProvider::class.java)
    }

    @Test
    fun launchedLifecycleGetsCreateResumeBackAndDestroy() {
        val events = mutableListOf<String>()
        val lifecycle = object : OnActivityLifecycle() {
            override fun onCreate(activity: Activity, savedInstanceState: Bundle?) { events += "create" }
            override fun onResume(activity: Activity) { events += "resume" }
            override fun onBackPressed(): Boolean { events += "back"; return false }
            override fun onDestroy(activity: Activity) { events += "destroy" }
        }
        val app = RuntimeEnvironment.getApplication()
        HiveUiActivity.launch(app, lifecycle)
        // Launching posts the start onto the main looper, so it must be idled before
        // nextStartedActivity holds the intent.
        ShadowLooper.idleMainLooper()
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(HiveUiActivity::class.java.name, intent.component?.className)

        // setup() runs create, start and resume. The listener therefore records "create" and then
        // "resume".
        val controller = Robolectric.buildActivity(HiveUiActivity::class.java, intent).setup()
        // The listener's onBackPressed returns false, meaning it did not handle back, so the
        // screen finishes.
        controller.get().onBackPressedDispatcher.onBackPressed()
        assertTrue("unhandled back closes the screen", controller.get().isFinishing)
        controller.pause().stop().destroy()
        // pause and stop are not overridden, so only the four overridden callbacks appear, in the
        // order they ran.
        assertEquals(listOf("create", "resume", "back", "destroy"), events)
    }

    @Test
    fun launchForResultStartsInTheCallersTask() {
        val caller = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The request code 7 must come back unchanged on the started intent.
        HiveUiActivity.launchForResult(caller, null, 7, OnActivityLifecycle())
        ShadowLooper.idleMainLooper()
        val started = shadowOf(caller).nextStartedActivityForResult
        assertEquals(7, started.requestCode)
        // FLAG_ACTIVITY_NEW_TASK must be clear, because a result is not returned across a new
        // task.
        assertEquals("no new task, so the result comes back", 0, started.intent.flags and Intent.FLAG_ACTIVITY_NEW_TASK)
    }

    @Test
    fun recreatedScreenTellsItsListenerOfTheRestore() {
        val restored = mutableListOf<String?>()
        val lifecycle = object : OnActivityLifecycle() {
            // The listener writes into the same Bundle the activity saves, so the value survives
            // the recreate.
            override fun onSaveInstanceState(activity: Activity, outState: Bundle) { outState.putString("page", "terms") }
            override fun onRestoreInstanceState(activity: Activity, savedInstanceState: Bundle?, persistentState: PersistableBundle?) {
                restored += savedInstanceState?.getString("page")
            }
        }
        val app = RuntimeEnvironment.getApplication()
        HiveUiActivity.launch(app, lifecycle)
        ShadowLooper.idleMainLooper()
        val controller = Robolectric.buildActivity(HiveUiActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        // recreate() saves and then restores state, and the looper is idled again so the restore
        // callback has run before the check.
        controller.get().recreate()
        ShadowLooper.idleMainLooper()
        assertEquals(listOf("terms"), restored)
        controller.pause().stop().destroy()
    }
}
