/*
 * Launches a host activity for a caller-supplied OnActivityLifecycle listener and forwards the
 * activity's lifecycle, result, back, configuration and focus events to it. A launch stores the
 * listener in a process-wide SparseArray under a random free index and passes that index in the
 * intent. Each activity instance reads the index back and looks the listener up on every callback.
 * The entry is removed in onDestroy unless recreate() marked the listener, so a recreated instance
 * finds the same listener. onCreate picks the theme and orientation from intent extras before
 * super.onCreate runs.
 */
package com.galvivo.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.SparseArray
import android.view.WindowManager
import androidx.activity.addCallback
import androidx.appcompat.app.AppCompatActivity
import com.galvivo.core.Configuration
import com.galvivo.core.HiveContext
import com.galvivo.core.Logger
import com.galvivo.core.startActivityCatching
import com.galvivo.core.startActivityForResultCatching
import com.galvivo.ui.common.controller.HiveUiOrientationController
import com.galvivo.ui.common.controller.HiveUiOrientationHelper
import java.security.SecureRandom

/**
 * Host activity that forwards its lifecycle events to the registered [OnActivityLifecycle].
 *
 * Unless a non-clear background is requested, it uses a translucent theme.
 *
 */
open class HiveUiActivity : AppCompatActivity(), HiveUiOrientationController {
    private val tag = "HiveUiActivity"

    companion object {
        /**
         * Used as key to inject an object(HiveUiActivity) value for the index to be used internally within the SDK in order to match the OnActivityListener.
         * - [Type]: Int
         *
         */
        private const val HIVE_UI_ACTIVITY_INDEX: String = "hive_ui_activity_index"

        /**
         * Used as a KEY to start an activity with a non-transparent background.
         * - [Type] Boolean
         */
        const val IS_HIVE_UI_NOT_CLEAR_BACKGROUND: String = "hive_ui_clear_background"

        /**
         * Used as a KEY to start arbitrary activities.
         * If [HIVE_UI_ACTIVITY_CUSTOM_CLASS] is true, notice that you must enter the activity class name in Intent.
         * - [Type] Boolean
         */
        const val HIVE_UI_ACTIVITY_CUSTOM_CLASS: String = "hive_ui_activity_custom_class"

        /**
         * Used as a KEY to specify the orientation of those opened by the Hive SDK.
         * - [Type] Int
         */

        const val HIVE_UI_ACTIVITY_ORIENTATION: String = "hive_ui_activity_orientation"


        /**
         * Used as a KEY as the child style name of the Hive Activity.
         * - [Type] String
         */
        const val HIVE_UI_ACTIVITY_CHILD_STYLE: String = "hive_ui_activity_child_style"

        /**
         * Maps launch index to listener for the whole process. Being static, it is empty after the
         * process restarts, so an activity relaunched then finds no entry and finishes in
         * onCreate.
         */
        private val HiveUiActivityListenerArray = SparseArray<OnActivityLifecycle>()

        /**
         * Draws random indexes in 0 until 0xFFDC and retries while one is taken, so a launch does
         * not reuse an index still held by another listener.
         */
        private fun getUniqueIndex(): Int {
            var index: Int
            do {
                index = SecureRandom().nextInt(0xFFDC)
            } while (HiveUiActivityListenerArray.get(index) != null)
            return index
        }

        private fun innerLaunchForResult(
            context: Context,
            intent: Intent? = null,
            requestCode: Int? = null,
            onActivityLifecycle: OnActivityLifecycle
        ) {
            // The listener is registered before the start is posted, so it is present when the new
            // instance's onCreate looks it up.
            val index = getUniqueIndex()
            HiveUiActivityListenerArray.append(index, onActivityLifecycle)

            // The caller's intent is copied, so the extras and class set below leave it unchanged.
            val launchIntent = if (intent != null) Intent(intent) else Intent()
            val isCustomClass = launchIntent.getBooleanExtra(HIVE_UI_ACTIVITY_CUSTOM_CLASS, false)
            val isNonClearBackground =
                launchIntent.getBooleanExtra(IS_HIVE_UI_NOT_CLEAR_BACKGROUND, false)

            // With the custom-class flag the component stays as the caller set it; otherwise the
            // background flag picks between the two host classes.
            if (!isCustomClass) {
                if (isNonClearBackground) {
                    launchIntent.setClass(context, HiveUiNonClearActivity::class.java)
                } else {
                    launchIntent.setClass(context, HiveUiActivity::class.java)
                }
            }

            launchIntent.putExtra(HIVE_UI_ACTIVITY_INDEX, index)

            val activity = if (context is Activity) context else null
            // An orientation already in the intent wins; only when it is absent is one derived
            // from the caller activity, which may be null, and Configuration.hiveOrientation.
            launchIntent.putExtra(
                HIVE_UI_ACTIVITY_ORIENTATION,
                launchIntent.getIntExtra(HIVE_UI_ACTIVITY_ORIENTATION,
                Util.getSystemScreenOrientation(activity, Configuration.hiveOrientation)))

            // Without both an Activity and a request code, a plain start in a new task is posted to
            // the main thread and no result comes back. A start for result stays in the caller's
            // task: in a new task the caller would get an immediate cancel instead of the result.
            if (activity == null || requestCode == null) {
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                Handler(Looper.getMainLooper()).post { context.startActivityCatching(launchIntent) }
            } else {
                activity.runOnUiThread { activity.startActivityForResultCatching(launchIntent, requestCode) }
            }
        }

        /**
         * Start this [HiveUiActivity]
         */
        fun launch(context: Context, intent: Intent? = null, onActivityLifecycle: OnActivityLifecycle) =
            innerLaunchForResult(context = context, intent = intent, onActivityLifecycle = onActivityLifecycle)

        fun launch(context: Context, onActivityLifecycle: OnActivityLifecycle) =
            innerLaunchForResult(context = context, onActivityLifecycle = onActivityLifecycle)

        /**
         * Only this entry passes a request code, so only it can take the in-task start-for-result
         * branch.
         */
        fun launchForResult(activity: Activity, intent: Intent? = null, requestCode: Int, onActivityLifecycle: OnActivityLifecycle) =
            innerLaunchForResult(context = activity, intent = intent, requestCode = requestCode, onActivityLifecycle = onActivityLifecycle)
    }

    lateinit var orientationHelper: HiveUiOrientationHelper

    /**
     * Set true only on the non-clear background path in onCreate and never reset here.
     */
    var hasCutoutLetterbox: Boolean = false

    /**
     * Applies the requested orientation, e.g. SCREEN_ORIENTATION_REVERSE_LANDSCAPE becomes
     * SENSOR_LANDSCAPE, while SCREEN_ORIENTATION_BEHIND passes through unchanged.
     */
    private fun setOrientation(mask: Int) {
        // Fixed landscape/portrait requests are widened to their sensor variants
        val actual = when (mask) {
            ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE,
            ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE,
            ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE -> ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT,
            ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT,
            ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT -> ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
            else -> mask
        }

        // A failure here is only logged, leaving the orientation as the system had it.
        try {
            requestedOrientation = actual
        } catch (e: Throwable) {
            Logger.w(tag, "$tag ${hashCode()} - setOrientation() failed: $e")
        }

    }

    /**
     * Read once from the launch intent and cached; a missing extra yields 0, which matches only a
     * listener stored under index 0.
     */
    private val activityIndex: Int by lazy { intent.getIntExtra(HIVE_UI_ACTIVITY_INDEX, 0) }

    override fun attachBaseContext(newBase: Context?) {
        Logger.d(tag, "$tag ${hashCode()} - attachBaseContext()")
        // The base context is replaced by HiveContext.wrap's result for Configuration.gameLanguage
        // before any resources are loaded.
        newBase?.let { super.attachBaseContext(HiveContext.wrap(it, Configuration.gameLanguage)) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        Logger.d(tag, "$tag ${hashCode()} - onCreate()")

        window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        // BEHIND is the fallback only for intents not built by innerLaunchForResult, which always
        // puts this extra.
        val orientation = intent.getIntExtra(HIVE_UI_ACTIVITY_ORIENTATION, ActivityInfo.SCREEN_ORIENTATION_BEHIND)
        setOrientation(orientation)
        // The helper is built before any later step can call finish(), which uses it.
        orientationHelper = HiveUiOrientationHelper(activity = this, appOrientation = orientation)

        // Themes must be set before super.onCreate so the window and views are built with them;
        // the non-clear path also calls the Util cutout setters on the decor view.
        if (intent.getBooleanExtra(IS_HIVE_UI_NOT_CLEAR_BACKGROUND, false)) {
            Util.setDisplayCutoutNever(window.decorView)
            Util.setOnDisplayCutoutNever(window.decorView)
            hasCutoutLetterbox = true
            setTheme(R.style.HiveNonClearTheme)
        }
        else {
            setTheme(R.style.HiveTheme)
            theme.applyStyle(R.style.Theme_Hive_AppCompat_Translucent, true)
        }

        val customStyle = intent.getStringExtra(HIVE_UI_ACTIVITY_CHILD_STYLE)
        // With force false, the child style only fills attributes the chosen theme left unset and
        // cannot override them.
        theme.applyStyle(Resource.getHiveStyleId(context = this, customStyle = customStyle), false)

        super.onCreate(savedInstanceState)

        // No listener for this index, e.g. after a process restart, means nothing can drive the
        // screen, so the activity finishes at once.
        HiveUiActivityListenerArray.get(activityIndex)?.onCreate(this, savedInstanceState) ?: finish()
        // Clears the flag recreate() set on the previous instance, so this instance's onDestroy
        // removes the entry normally.
        HiveUiActivityListenerArray.get(activityIndex)?.isRecreated = false
        // Zero animations make the open transition instant; UPSIDE_DOWN_CAKE and later use
        // overrideActivityTransition, older levels the deprecated call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
            overrideActivityTransition(OVERRIDE_TRANSITION_OPEN, 0, 0)
        else
            overridePendingTransition(0, 0)
        supportActionBar?.hide()
        Util.hideSystemUI(window)

        // When the listener returns false, the callback disables itself and re-dispatches so the
        // next handler, by default finishing the activity, runs; it stays disabled afterwards.
        // With no listener, null compares unequal to false and the press is swallowed.
        onBackPressedDispatcher.addCallback(this) {
            Logger.d(tag, "$tag ${hashCode()} - onBackPressedDispatcher()")
            if (HiveUiActivityListenerArray.get(activityIndex)?.onBackPressed() == false) {
                this.isEnabled = false
                onBackPressedDispatcher.onBackPressed()
            }
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Logger.d(tag, "$tag ${hashCode()} - onActivityResult($requestCode, $resultCode, $data)")
        // Every forward uses a null-safe lookup, so events arriving after the entry is deleted go
        // nowhere.
        HiveUiActivityListenerArray.get(activityIndex)?.onActivityResult(this, requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onNewIntent(intent: Intent) {
        Logger.d(tag, "$tag ${hashCode()} - onNewIntent()")
        super.onNewIntent(intent)
        HiveUiActivityListenerArray.get(activityIndex)?.onNewIntent(this, intent)
    }

    /**
     * Start, resume and restart reach the listener after super; pause, stop, save-state and
     * destroy reach it before super, while the activity is still in its prior state.
     */
    override fun onStart() {
        Logger.d(tag, "$tag ${hashCode()} - onStart()")
        super.onStart()
        HiveUiActivityListenerArray.get(activityIndex)?.onStart(this)
    }

    override fun onResume() {
        Logger.d(tag, "$tag ${hashCode()} - onResume()")
        super.onResume()
        HiveUiActivityListenerArray.get(activityIndex)?.onResume(this)
    }

    override fun onPause() {
        Logger.d(tag, "$tag ${hashCode()} - onPause()")
        HiveUiActivityListenerArray.get(activityIndex)?.onPause(this)
        super.onPause()
    }

    override fun onStop() {
        Logger.d(tag, "$tag ${hashCode()} - onStop()")
        HiveUiActivityListenerArray.get(activityIndex)?.onStop(this)
        super.onStop()
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        Logger.d(tag, "$tag ${hashCode()} - onBackPressed()")
        // Same contract as the dispatcher callback: only an explicit false lets the default back
        // handling run.
        if (HiveUiActivityListenerArray.get(activityIndex)?.onBackPressed() == false)
            super.onBackPressed()
    }

    override fun onRestart() {
        Logger.d(tag, "$tag ${hashCode()} - onRestart()")
        super.onRestart()
        HiveUiActivityListenerArray.get(activityIndex)?.onRestart(this)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        Logger.d(tag, "$tag ${hashCode()} - onRestoreInstanceState()")
        super.onRestoreInstanceState(savedInstanceState)
        HiveUiActivityListenerArray.get(activityIndex)
            ?.onRestoreInstanceState(this, savedInstanceState, null)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        Logger.d(tag, "$tag ${hashCode()} - onSaveInstanceState()")
        HiveUiActivityListenerArray.get(activityIndex)?.onSaveInstanceState(this, outState)
        super.onSaveInstanceState(outState)
    }

    override fun onDestroy() {
        Logger.d(tag, "$tag ${hashCode()} - onDestroy()")
        // Inside apply, this is the listener, hence the qualified activity reference; the entry
        // survives only when recreate() set isRecreated.
        HiveUiActivityListenerArray.get(activityIndex)?.apply {
            onDestroy(this@HiveUiActivity)
            if (!isRecreated)
                HiveUiActivityListenerArray.delete(activityIndex)
        }

        super.onDestroy()

    }

    override fun recreate() {
        Logger.d(tag, "$tag ${hashCode()} - recreate()")
        // Marks the listener before super so the old instance's onDestroy keeps the entry for the
        // new instance, which reuses the same intent and index.
        HiveUiActivityListenerArray.get(activityIndex)?.isRecreated = true
        super.recreate()
    }

    override fun finish() {
        Logger.d(tag, "$tag ${hashCode()} - finish()")
        // Set before super.finish so it is already true when the following lifecycle callbacks
        // reach the listener.
        HiveUiActivityListenerArray.get(activityIndex)?.isCalledFinish = true
        super.finish()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
            overrideActivityTransition(OVERRIDE_TRANSITION_CLOSE, 0, 0)
        else
            overridePendingTransition(0, 0)
        orientationHelper.destroy()
    }

    override fun onConfigurationChanged(newConfig: android.content.res.Configuration) {
        Logger.d(tag, "$tag ${hashCode()} - onConfigurationChanged()")
        super.onConfigurationChanged(newConfig)
        // Copies newConfig into the resources' configuration before the listener runs, so lookups
        // through resources see the new values.
        resources.configuration.setTo(newConfig)
        HiveUiActivityListenerArray.get(activityIndex)?.onConfigurationChanged(this, newConfig)
    }

    override fun onMultiWindowModeChanged(isInMultiWindowMode: Boolean, newConfig: android.content.res.Configuration) {
        Logger.d(tag, "$tag ${hashCode()} - onMultiWindowModeChanged()")
        super.onMultiWindowModeChanged(isInMultiWindowMode, newConfig)
        HiveUiActivityListenerArray.get(activityIndex)?.onMultiWindowModeChanged(
            this,
            isInMultiWindowMode,
            newConfig
        )
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        Logger.d(tag, "$tag ${hashCode()} - onRequestPermissionsResult()")
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        HiveUiActivityListenerArray.get(activityIndex)?.onRequestPermissionsResult(this, requestCode, permissions, grantResults)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        Logger.d(tag, "$tag ${hashCode()} - onWindowFocusChanged() $hasFocus")
        super.onWindowFocusChanged(hasFocus)
        // System UI is hidden again on each focus gain, not only once in onCreate.
        if (hasFocus)
            Util.hideSystemUI(window)
        HiveUiActivityListenerArray.get(activityIndex)
            ?.onWindowFocusChanged(this, hasFocus)
    }

    override fun lockOrientation(targetOrientation: Int) {
        orientationHelper.lock(targetOrientation = targetOrientation)
    }

    override fun unlockOrientation() {
        orientationHelper.unlock()
    }
}
