/*
 * Shows a timeout guide screen with a bracketed error code and a customer-support link that can be
 * hidden. onCreate fills in the code, wires the link and refreshes. A tap posts to the main looper
 * and calls onContactCustomerSupport on the listener, which is cast to OnErrorGuideListener. Only
 * the typed show overload registers a listener.
 */
package com.galvivo.authv4.devicemanagement.ui

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.galvivo.authv4.devicemanagement.R
import com.galvivo.authv4.devicemanagement.ui.model.OnBaseButtonListener
import com.galvivo.authv4.devicemanagement.ui.model.OnErrorGuideListener
import com.galvivo.core.Logger
import com.galvivo.ui.effect.setVisibleEffect

/**
 * This has the same constructor arguments as A6_ErrorGuideUi; only the layout passed to the base
 * class differs.
 */
class A7_TimeoutGuideUi(
    parentActivity: Activity,
    private val errorCodeText: String,
    private val hideCustomerSupport: Boolean,
) : A0_BaseDeviceManagementUi(parentActivity, R.layout.hive_device_management_a7_timeout_guide) {
    private var errorCode: TextView? = null
    private var customerSupport: TextView? = null

    /**
     * The tap is delivered on a later pass of the main looper, and is dropped when the listener
     * has a different type.
     */
    fun onContactCustomerSupport() {
        Handler(Looper.getMainLooper()).post {
            (listener as? OnErrorGuideListener)?.onContactCustomerSupport()
        }
    }

    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        super.onCreate(activity, savedInstanceState)

        // 오류코드
        activity.findViewById<TextView>(R.id.hive_device_management_error_code).also {
            // The code is wrapped in square brackets with no other formatting.
            it.text = "[${errorCodeText}]"
            errorCode = it
        }

        // 고객지원센터 문의
        activity.findViewById<TextView>(R.id.hive_device_management_contact_customer_support).also {
            it.setVisibleEffect(1.0f, 0.8f) { _ ->
                Logger.d("[DeviceManagement] ${it.tag} - customerSupport()")
                onContactCustomerSupport()
            }
            // When the link is hidden, its click handler stays attached but cannot be reached.
            it.visibility = if (hideCustomerSupport) View.GONE else View.VISIBLE
            customerSupport = it
        }

        refresh()
    }

    /**
     * This is an empty override; the generic listener is discarded without a call to super.
     */
    @Deprecated(message = "Override function", replaceWith = ReplaceWith("show(listener: OnErrorGuideListener?)"))
    override fun show(listener: OnBaseButtonListener?) {
        // do nothing
    }

    fun show(listener: OnErrorGuideListener?) {
        super.show(listener)
    }
}
