/*
 * Gathers display helpers around one piece of shared state, the systemUI flag word. The deprecated
 * View-based path reads that word through getHiveUiFlags, which falls back to a fixed immersive
 * flag set when it is 0, and keeps a view pinned to those flags; hideSystemUI does the same job
 * through WindowInsetsControllerCompat instead. getScreenSize measures the usable area and feeds
 * isPortrait, which in turn decides isLandscape and the UNDEFINED case of
 * getSystemScreenOrientation. The cutout helpers pad a root view by the safe insets, either once
 * or again on every insets pass.
 */
package com.galvivo.ui

import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Point
import android.os.Build
import android.util.TypedValue
import android.view.View
import android.view.Window
import android.view.WindowInsets
import android.view.WindowManager
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.galvivo.core.Logger
import com.galvivo.core.configuration.HiveOrientation

object Util {

    /**
     * Flags stored by setSystemUI; 0 means none were chosen, so getHiveUiFlags uses its default
     * immersive set.
     */
    private var systemUI: Int = 0

    /**
     * Setting only for GameActivity. Use [hideSystemUI] instead.
     */
    @Deprecated("Setting only for GameActivity. Use hideSystemUI() instead.")
    fun setOnSystemUiVisibilityChangeListener(view: View?) {
        // A null view is ignored, so no flags are applied and no listener is registered.
        if (view == null) {
            return
        }
        setSystemUiVisibility(view)

        // The system calls this when bar visibility changes, for instance after a swipe reveals
        // the bars; any value other than the desired flags reapplies them, which keeps the view
        // immersive.
        view.setOnSystemUiVisibilityChangeListener { uiMode ->
            if (uiMode != getHiveUiFlags()) {
                setSystemUiVisibility(view)
            }
        }
    }

    /**
     * Setting only for GameActivity. Use [hideSystemUI] instead.
     */
    @Deprecated("Setting only for GameActivity. Use hideSystemUI() instead.")
    fun setSystemUiVisibility(view: View?) {
        if (view == null) {
            return
        }
        view.systemUiVisibility = getHiveUiFlags()
    }

    /**
     * Convert DP to PX
     */
    fun convertDpToPx(context: Context, dp: Float): Float {
        // Scales by display density: at density 2.75, 16 dp gives 44 px.
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            dp,
            context.resources.displayMetrics
        )
    }

    fun getFloat(context: Context, name: String): Float {
        // If no dimen of that name exists, getIdentifier returns 0 and getValue then throws
        // Resources.NotFoundException.
        val resId = context.resources.getIdentifier(name, "dimen", context.packageName)
        val value = TypedValue()
        // Passing true resolves references to their final value before it is read as a float.
        context.resources.getValue(resId, value, true)
        return value.float
    }

    @Suppress("deprecation")
    fun getScreenSize(activity: Activity): Point {
        val point = Point()
        // On API 30 and up the size is the window bounds minus the navigation-bar and cutout
        // insets, counted even while those bars are hidden so the result does not change with bar
        // visibility.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val windowMetrics = activity.windowManager.currentWindowMetrics
            val windowInsets =
                windowMetrics.windowInsets.getInsetsIgnoringVisibility(
                    WindowInsets.Type.navigationBars() or WindowInsets.Type.displayCutout()
                )

            val insetsWidth = windowInsets.right + windowInsets.left
            val insetsHeight = windowInsets.top + windowInsets.bottom

            val bounds = windowMetrics.bounds
            // For example, bounds of 1080x2400 with insets top 80 and bottom 130 give 1080x2190.
            val displayX = bounds.width() - insetsWidth
            val displayY = bounds.height() - insetsHeight

            point.x = displayX
            point.y = displayY

            // Swap the size when it does not match the current orientation
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
                // Applied only above API 30: if the configuration says landscape but the height is
                // not smaller than the width, or the reverse for portrait, the sides are
                // exchanged, so 1080x2190 in landscape becomes 2190x1080.
                val orientation = activity.resources.configuration.orientation
                if (orientation == Configuration.ORIENTATION_LANDSCAPE && point.y >= point.x || orientation == Configuration.ORIENTATION_PORTRAIT && point.x >= point.y) {
                    point.x = displayY
                    point.y = displayX
                }
            }
        } else {
            // Before API 30 the size comes from the deprecated default-display API, which the
            // @Suppress on this function allows.
            activity.getSystemService(Context.WINDOW_SERVICE)
                .run { this as WindowManager }
                .defaultDisplay
                .getSize(point)
        }

        return point
    }

    fun getSystemScreenOrientation(
        activity: Activity? = null,
        hiveOrientation: HiveOrientation
    ): Int {
        return when (hiveOrientation) {
            // With no activity the orientation follows the activity beneath; with one, it is
            // locked to sensor portrait or sensor landscape to match the current screen shape from
            // isPortrait.
            HiveOrientation.UNDEFINED ->
                if (activity == null) {
                    ActivityInfo.SCREEN_ORIENTATION_BEHIND
                } else {
                    if (isPortrait(activity)) {
                        ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
                    } else {
                        ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                    }
                }
            HiveOrientation.ALL ->
                ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR
            HiveOrientation.PORTRAIT ->
                ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
            HiveOrientation.LANDSCAPE ->
                ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
            HiveOrientation.SYSTEM ->
                ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        }
    }

    fun getSystemUI(): Int {
        return systemUI
    }

    fun hideSystemUI(window: Window?) {
        if (window == null) {
            Logger.w("[Util] hideSystemUI() window is null.")
            return
        }
        // Errors from the compat calls are logged, not thrown, so callers need no error handling.
        runCatching {
            // Letting the decor stop fitting system windows makes content draw under the hidden
            // bars and the cutout area.
            WindowCompat.setDecorFitsSystemWindows(window, false)
            WindowInsetsControllerCompat(window, window.decorView).let { controller ->
                controller.hide(
                    WindowInsetsCompat.Type.statusBars() or
                        WindowInsetsCompat.Type.navigationBars() or
                        WindowInsetsCompat.Type.displayCutout()
                )
                // Hidden bars reappear briefly after an edge swipe and then hide again.
                controller.systemBarsBehavior =
                    WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            }
        }.onFailure {
            Logger.w("[Util] Failed hideSystemUI().\nMessage = ${it.message}")
        }
    }

    /**
     * Because isPortrait needs height strictly greater than width, a square screen counts as
     * landscape.
     */
    fun isLandscape(activity: Activity): Boolean = !isPortrait(activity)

    fun isMobile(context: Context): Boolean = !isTablet(context)

    fun isPortrait(activity: Activity): Boolean {
        val point = getScreenSize(activity)
        return point.y > point.x
    }

    fun isTablet(context: Context): Boolean {
        // A missing bool resource gives id 0, and getBoolean then throws
        // Resources.NotFoundException.
        val resId = context.resources.getIdentifier("com_galvivo_sdk_ui_is_tablet", "bool", context.packageName)
        return context.resources.getBoolean(resId)
    }

    fun setDisplayCutoutNever(rootView: View) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // The black background fills the padding left around the cutout.
            rootView.setBackgroundColor(Color.BLACK)
            // Padding by the safe insets keeps children out of the cutout area; any exception
            // while reading the insets is only logged and leaves the padding as it was.
            try {
                rootView.rootWindowInsets.displayCutout?.let {
                    rootView.setPadding(
                        it.safeInsetLeft,
                        it.safeInsetTop,
                        it.safeInsetRight,
                        it.safeInsetBottom
                    )
                }
            } catch (e: Exception) {
                Logger.w("[Util] setDisplayCutoutNever() \ne: " + e.message)
            }
        }
    }

    fun setOnDisplayCutoutNever(rootView: View) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Reapplies the padding on every insets dispatch, for example after rotation, and
            // returns the insets unchanged so children still receive them.
            rootView.setOnApplyWindowInsetsListener { view, windowInsets ->
                setDisplayCutoutNever(view)
                windowInsets
            }
        }
    }

    @Deprecated("Setting only for GameActivity. Use hideSystemUI() instead.")
    private fun getHiveUiFlags(): Int {
        // A nonzero value from setSystemUI wins; otherwise the stable-layout, hide-navigation,
        // fullscreen and sticky-immersive flags are combined.
        return systemUI.takeIf { it != 0 } ?: (
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_FULLSCREEN or
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            )
    }

    /**
     * Takes effect on the next read through getHiveUiFlags; views already configured keep their
     * flags until their listener fires or setSystemUiVisibility runs again.
     */
    fun setSystemUI(systemUI: Int) {
        this.systemUI = systemUI
    }
}
