/*
 * Registers the current device. It shows a name-entry screen, sends the name together with the
 * verification signature and DeviceManagement.key, and then shows a result guide or an error
 * guide. On success it stores the returned seq in DeviceManagement and builds two bold-prefixed
 * lines holding today's date and the device name. The first screen is finished after every server
 * reply, on success and on failure alike. callback is one-shot, so the listener gets at most one
 * result.
 */
package com.galvivo.authv4.devicemanagement.serviceflow

import android.app.Activity
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan

import com.galvivo.authv4.devicemanagement.DeviceManagement
import com.galvivo.authv4.devicemanagement.DeviceManagementNetwork
import com.galvivo.authv4.devicemanagement.R
import com.galvivo.authv4.devicemanagement.ui.A5_1_DeviceRegistrationUi
import com.galvivo.authv4.devicemanagement.ui.A5_2_RegistrationGuideUi
import com.galvivo.authv4.devicemanagement.ui.A6_ErrorGuideUi
import com.galvivo.authv4.devicemanagement.ui.model.OnBaseButtonListener
import com.galvivo.base.Android
import com.galvivo.core.HiveContext
import com.galvivo.standalone.HiveLifecycle

import java.util.Date

class A5_DeviceRegistration(
    private val activity: Activity,
    private val account: HiveLifecycle.HiveAccount,
    private val signature: String,
    private var listener: ((Boolean) -> Unit)?
) {

    /**
     * The name field is prefilled with the device model, or with an empty string when the model is
     * unknown.
     */
    val a5_1 = A5_1_DeviceRegistrationUi(
        activity,
        Android.deviceModel ?: ""
    )

    fun callback(success: Boolean) {
        listener?.invoke(success)
        listener = null
    }

    /**
     * This builds an error guide for a result code. The given listener goes to
     * A5ErrorGuideListener together with the guide and this flow.
     */
    fun error(
        errorCode: String,
        listener: (Boolean) -> Unit
    ) {
        A6_ErrorGuideUi(
            activity,
            errorCode,
            DeviceManagement.hideCustomerSupport()
        ).apply {
            show(A5ErrorGuideListener(listener, this, this@A5_DeviceRegistration))
        }
    }

    fun start() {
        a5_1.show(object : OnBaseButtonListener {
            override fun onActive(summit: Bundle?) {
                // When no name comes back from the screen, the device model is used, then an empty
                // string.
                val deviceName = summit?.getString("deviceName") ?: (Android.deviceModel ?: "")
                DeviceManagementNetwork.deviceAdd(
                    account,
                    signature,
                    DeviceManagement.key,
                    deviceName
                ) {
                    if (it.isSuccess) {
                        // A blank seq from the server is stored as null rather than as an empty
                        // string.
                        DeviceManagement.mySeq = it.seq.ifBlank { null }
                        val standardDate = DeviceManagement.getHiveLocaleDateFormat(
                            HiveContext.resourceContext
                        ).format(Date())
                        // This bolds the text before the date, on the assumption that the date
                        // ends the formatted string. For example, a 30-character text with a
                        // 10-character date makes characters 0–19 bold.
                        val text1Ssb = SpannableStringBuilder().apply {
                            val text1 = HiveContext.resourceContext.getString(
                                R.string.hive_device_management_153_1,
                                standardDate
                            )
                            append(text1)
                            setSpan(
                                StyleSpan(Typeface.BOLD),
                                0,
                                text1.length - standardDate.length,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                            )
                        }
                        // This uses the same bolding with the device name: everything before the
                        // trailing name is bold.
                        val text2Ssb = SpannableStringBuilder().apply {
                            val text2 = HiveContext.resourceContext.getString(
                                R.string.hive_device_management_154_1,
                                deviceName
                            )
                            append(text2)
                            setSpan(
                                StyleSpan(Typeface.BOLD),
                                0,
                                text2.length - deviceName.length,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                            )
                        }
                        // This branch does not call the listener itself. The guide's listener
                        // receives this flow so it can report later.
                        A5_2_RegistrationGuideUi(
                            activity,
                            text1Ssb,
                            text2Ssb
                        ).apply {
                            show(
                                DeviceRegistrationGuideListener(
                                    this@A5_DeviceRegistration,
                                    this
                                )
                            )
                        }
                    } else {
                        // The failure code is passed as text to the error guide. When the guide's
                        // listener is triggered, it reports failure through callback(false).
                        error(it.resultCode.toString()) {
                            callback(false)
                        }
                    }
                    // This runs after both branches, so the name screen closes whether the add
                    // succeeded or failed.
                    a5_1.finish()
                }
            }

            override fun onCancel() {
                callback(false)
                a5_1.finish()
            }

            override fun onClose() {
                callback(false)
                a5_1.finish()
            }
        })
    }
}
