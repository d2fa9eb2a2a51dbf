/*
 * Shows a banner or fullscreen view in a separate hosting activity and reports its closing to one
 * listener. show() builds the launch intent and passes itself to HiveUiActivity.launch as the
 * lifecycle callback; the hosting activity then calls onCreate, onBackPressed and onDestroy on it.
 * onCreate picks the view class from the type of hiveViewData, and the view's close callback and
 * the back key both end in onClosed, which notifies the listener and finishes the hosting
 * activity.
 */
package com.galvivo.ui.common

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import com.galvivo.core.Logger
import com.galvivo.ui.HiveUiActivity
import com.galvivo.ui.OnActivityLifecycle
import com.galvivo.ui.R
import com.galvivo.ui.common.model.HiveCustomViewBannerData
import com.galvivo.ui.common.model.HiveFullscreenViewData
import com.galvivo.ui.common.model.HiveViewData
import com.galvivo.ui.common.model.OnClosedListener
import com.galvivo.ui.common.view.HiveCustomViewBanner
import com.galvivo.ui.common.view.HiveFullscreenView
import com.galvivo.ui.common.view.HiveView

/**
 * activity is the caller that launches the host; the host itself arrives later through onCreate.
 */
internal class HiveUi(
    private val activity: Activity,
    private val hiveViewData: HiveViewData
) : OnActivityLifecycle() {

    private val TAG: String = "HiveUi"
    /**
     * Only one listener is held; addOnClosedListener replaces any earlier one.
     */
    private var listener: OnClosedListener? = null
    private var hiveView: HiveView? = null
    /**
     * Set in onCreate and null until then, so onClosed before that finishes nothing.
     */
    private var launcherActivity: Activity? = null

    private fun onClosed() {
        Logger.d(TAG, "onClosed()")
        listener?.onClosed()
        launcherActivity?.finish()
    }

    fun addOnClosedListener(listener: OnClosedListener): HiveUi {
        this.listener = listener
        return this
    }

    override fun onBackPressed(): Boolean {
        Logger.d(TAG, "onBackPressed()")

        // Back first steps through the view's own history and closes only when there is none; true
        // is returned in both branches.
        if (hiveView?.canGoBack() == true) {
            Logger.d("[HiveView] onBackPressed goBack()")
            hiveView?.goBack()
        } else {
            Logger.d("[HiveView] onBackPressed activity finish()")
            onClosed()
        }
        return true
    }

    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        launcherActivity = activity
        activity.setContentView(R.layout.hive_socialv4_ui)
        val layout = activity.findViewById<FrameLayout>(R.id.socialv4_layout)

        // Each view gets a callback routed to onClosed, so a close inside the view also finishes
        // the host; any other data type gives no view.
        hiveView = when (hiveViewData) {
            is HiveCustomViewBannerData -> HiveCustomViewBanner(activity, hiveViewData, object : OnClosedListener {
                override fun onClosed() {
                    this@HiveUi.onClosed()
                }
            })
            is HiveFullscreenViewData -> HiveFullscreenView(activity, hiveViewData, object : OnClosedListener {
                override fun onClosed() {
                    this@HiveUi.onClosed()
                }
            })
            else -> null
        }
        hiveView?.let {
            layout.addView(it as View)
        } ?: run {
            Logger.w(TAG, "HiveView did not create. will finish()")
            // With no view the host finishes at once, without calling the listener here.
            activity.finish()
        }
    }

    override fun onDestroy(activity: Activity) {
        Logger.d(TAG, "onDestroy()")
        // A destroy that is neither a requested finish nor a recreation still notifies the
        // listener, so the caller still learns the UI has gone.
        if (!isCalledFinish() && !isRecreated()) {
            Logger.d(TAG, "unexpected onDestroy()")
            listener?.onClosed()
        }
    }

    fun show() {
        Logger.d(TAG, "show()")
        val intent = Intent().apply {
            if (hiveViewData is HiveFullscreenViewData) {
                // Only fullscreen views ask the hosting activity for a non-clear (opaque) background.
                putExtra(HiveUiActivity.IS_HIVE_UI_NOT_CLEAR_BACKGROUND, true)
            }
        }
        HiveUiActivity.launch(activity, intent, this@HiveUi)
    }
}
