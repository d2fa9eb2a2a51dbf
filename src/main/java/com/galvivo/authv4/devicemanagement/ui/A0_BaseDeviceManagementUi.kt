/*
 * Drives a device-management screen inside HiveUiActivity, which calls this object's lifecycle
 * hooks. show launches the activity when no screen is already showing. onCreate then sets the
 * layout, keeps the activity and wires the active, cancel and close buttons found by id. Each
 * button, the back key and a destroy the user caused reach the listener through a post to the main
 * thread. finish() closes the screen through the activity kept in onCreate.
 */
package com.galvivo.authv4.devicemanagement.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.annotation.LayoutRes
import com.galvivo.authv4.devicemanagement.R
import com.galvivo.authv4.devicemanagement.ui.model.OnBaseButtonListener
import com.galvivo.ui.HiveUiActivity
import com.galvivo.ui.OnActivityLifecycle
import com.galvivo.ui.effect.setVisibleEffect

/**
 * Base of the device-management screens: shows the layout in HiveUiActivity and hands its active,
 * cancel and close buttons (and back) to the listener. The flows close a screen with finish().
 */
abstract class A0_BaseDeviceManagementUi(
    private val parentActivity: Activity,
    @LayoutRes private val layoutId: Int
) : OnActivityLifecycle() {
    protected val tag: String = javaClass.simpleName
    protected var listener: OnBaseButtonListener? = null
    protected var launchActivity: Activity? = null
    protected var isShowing: Boolean = false
    /**
     * The enabled state refresh gives the active button; it starts as true.
     */
    protected var isActive: Boolean = true
    private var activeButton: View? = null

    open fun show(listener: OnBaseButtonListener?) {
        // A screen already on display is not launched again; the listener set here receives every
        // button's callback.
        if (isShowing) return
        this.listener = listener
        val intent = Intent().putExtra(HiveUiActivity.HIVE_UI_ACTIVITY_CHILD_STYLE, "DeviceManagement")
        HiveUiActivity.launch(parentActivity, intent, this)
    }

    open fun finish() {
        launchActivity?.finish()
    }

    open fun onActive() {
        // Posting to the main looper delivers the callback on the main thread, after the click
        // handler returns, whichever thread calls it.
        Handler(Looper.getMainLooper()).post { listener?.onActive(null) }
    }

    fun onCancel() {
        Handler(Looper.getMainLooper()).post { listener?.onCancel() }
    }

    fun onClose() {
        Handler(Looper.getMainLooper()).post { listener?.onClose() }
    }

    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        super.onCreate(activity, savedInstanceState)
        launchActivity = activity
        isShowing = true
        activity.setContentView(layoutId)
        // A button the layout lacks is skipped. Only the active button is kept, so that refresh
        // can enable or disable it.
        activeButton = activity.findViewById<View>(R.id.hive_device_management_btn_active)?.apply {
            setVisibleEffect(1.0f, 0.8f) { onActive() }
        }
        activity.findViewById<View>(R.id.hive_device_management_btn_cancel)?.setVisibleEffect(1.0f, 0.8f) { onCancel() }
        activity.findViewById<View>(R.id.hive_device_management_btn_close)?.setVisibleEffect(1.0f, 0.8f) { onClose() }
    }

    override fun onBackPressed(): Boolean {
        onClose()
        return true
    }

    override fun onDestroy(activity: Activity) {
        // Destroyed without finish() and not recreated: the user left the screen.
        if (!isCalledFinish() && !isRecreated()) onClose()
        isShowing = false
        launchActivity = null
        super.onDestroy(activity)
    }

    open fun refresh() {
        // Runs only while the screen is shown, and applies the change on the UI thread because
        // refresh can be called from any thread.
        if (isShowing) launchActivity?.runOnUiThread { activeButton?.isEnabled = isActive }
    }
}
