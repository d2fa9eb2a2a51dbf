/*
 * Runs one step of changing an account's mobile number: it shows the current number, sends an SMS
 * code to a newly entered number, verifies that code, and then submits the change. Taps on the
 * screen's listener lead into smsSend and smsVerify. These share the entered phone code, the
 * entered number and the signature that a successful send returns, so a send must succeed before a
 * verify can reach the server. A finished change opens a completion screen whose OK reports true,
 * while close reports null and cancel reports false.
 */
package com.galvivo.authv4.devicemanagement.serviceflow

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.galvivo.authv4.devicemanagement.DeviceManagementNetwork
import com.galvivo.authv4.devicemanagement.R
import com.galvivo.authv4.devicemanagement.ui.C12_ChangeMobilePhoneNo3Ui
import com.galvivo.authv4.devicemanagement.ui.C14_ChangeMobilePhoneNoCompleteUi
import com.galvivo.authv4.devicemanagement.ui.model.OnBaseButtonListener
import com.galvivo.authv4.devicemanagement.ui.model.OnChangeMobilePhoneNo3Listener
import com.galvivo.core.Configuration
import com.galvivo.core.HiveContext
import com.galvivo.core.startActivityCatching
import com.galvivo.protocol.UrlManager
import com.galvivo.standalone.HiveLifecycle

/**
 * c11Signature is passed unchanged as the authTicket of the final modify request, and listener
 * receives true, false or null through callback.
 */
internal class C12_ChangeMobilePhoneNo3(
    private val activity: Activity,
    private val account: HiveLifecycle.HiveAccount,
    phoneCode: String,
    phoneNumber: String,
    private val c11Signature: String,
    private var listener: ((Boolean?) -> Unit)?
) {
    /**
     * The screen shows the current number as plus, code, space, number, so code "1" and number
     * "5550100" display as "+1 5550100".
     */
    val c12 = C12_ChangeMobilePhoneNo3Ui(activity, "+$phoneCode $phoneNumber")
    /**
     * Set by onSend and reused by the final modify request, so a later send replaces the number
     * that gets saved.
     */
    private var inputPhoneCode: String? = null
    private var inputPhoneNumber: String? = null
    private var signature: String? = null

    /**
     * Requests a code for the entered number with action "device/modify-user" and shows the result
     * on the send field of c12.
     */
    private fun smsSend() {
        DeviceManagementNetwork.smsSend(
            account = account,
            phoneCode = inputPhoneCode,
            phoneNumber = inputPhoneNumber,
            action = "device/modify-user"
        ) {
            if (it.isSuccess) {
                // Only a successful send sets the stored signature. onSend cleared the previous
                // one, so after a failed send there is none.
                signature = it.signature
                c12.setSendError(false, null)
            } else {
                // Known codes show fixed messages. Any other code, such as 4000, shows the generic
                // message followed by " [4000]".
                when (it.resultCode) {
                    3014 -> c12.setSendError(
                        true,
                        HiveContext.resourceContext.getString(R.string.hive_device_management_183)
                    )

                    3015 -> c12.setSendError(
                        true,
                        HiveContext.resourceContext.getString(R.string.hive_device_management_182)
                    )

                    3105 -> c12.setSendError(
                        true,
                        HiveContext.resourceContext.getString(R.string.hive_device_management_492)
                    )

                    3017 -> c12.setSendError(
                        true,
                        HiveContext.resourceContext.getString(R.string.hive_device_management_1188)
                    )

                    3005 -> c12.setSendError(
                        true,
                        HiveContext.resourceContext.getString(R.string.hive_device_management_403)
                    )

                    -1 -> c12.setSendError(
                        true,
                        HiveContext.resourceContext.getString(R.string.hive_device_management_163)
                    )

                    else -> c12.setSendError(
                        true,
                        HiveContext.resourceContext.getString(R.string.hive_device_management_144) + " [${it.resultCode}]"
                    )
                }
            }
        }
    }

    /**
     * Rejects a missing code or missing signature locally with no network call, for example when
     * the user verifies before any send has succeeded. Otherwise it verifies the code and, on
     * success, chains the modify request.
     */
    private fun smsVerify(code: String?) {
        val sign = signature
        if (code == null || sign == null) {
            c12.setChangeError(true, HiveContext.resourceContext.getString(R.string.hive_device_management_120))
            return
        }

        DeviceManagementNetwork.smsVerify(account, sign, code) { response ->
            if (response.isSuccess) {
                // Email fields are null because only the phone number is being changed.
                DeviceManagementNetwork.deviceModifyUser(
                    account = account,
                    countryCode = inputPhoneCode,
                    phoneNumber = inputPhoneNumber,
                    authTicket = c11Signature,
                    email = null,
                    emailCode = null,
                ) {
                    if (it.isSuccess) {
                        // c12 closes at once, but the result reaches the listener only when OK is
                        // tapped on the completion screen.
                        C14_ChangeMobilePhoneNoCompleteUi(activity).let { c14 ->
                            c14.show(object : OnBaseButtonListener {

                                override fun onOk() {
                                    callback(true)
                                    c14.finish()
                                }
                            })
                        }
                        c12.finish()
                    } else {
                        c12.setChangeError(
                            true,
                            HiveContext.resourceContext.getString(R.string.hive_device_management_163) + " [${it.resultCode}]"
                        )
                    }
                }
            } else {
                // 3001 and 3008 show the same message as a missing code.
                when (response.resultCode) {
                    3001 -> c12.setChangeError(
                        true,
                        HiveContext.resourceContext.getString(R.string.hive_device_management_120)
                    )

                    3008 -> c12.setChangeError(
                        true,
                        HiveContext.resourceContext.getString(R.string.hive_device_management_120)
                    )

                    -1 -> c12.setChangeError(
                        true,
                        HiveContext.resourceContext.getString(R.string.hive_device_management_163)
                    )

                    else -> c12.setChangeError(
                        true,
                        HiveContext.resourceContext.getString(R.string.hive_device_management_163) + " [${response.resultCode}]"
                    )
                }
            }
        }
    }

    /**
     * Clearing the listener after use means later calls do nothing, so the caller receives a
     * single result.
     */
    fun callback(ok: Boolean?) {
        listener?.invoke(ok)
        listener = null
    }

    fun start() {
        c12.show(object : OnChangeMobilePhoneNo3Listener {
            override fun onMore() {
                // Falls back to a default company and index when none is configured
                val companyName = Configuration.company?.takeIf { it.isNotBlank() } ?: "Acme%20Studio"
                // A companyIndex of -1 counts as unset.
                val from = Configuration.companyIndex.takeIf { it != -1 } ?: 3
                // Builds the link as the terms base plus "/company/index", for example
                // ".../Acme%20Studio/3".
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(UrlManager.Terms.deviceManagement + "/$companyName/$from")).apply {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                activity.startActivityCatching(intent)
            }

            override fun onSend(summit: Bundle) {
                // A leading "+" is removed, so "+82" is stored as "82", the same form the
                // constructor takes.
                inputPhoneCode = summit.getString("phoneCode")?.removePrefix("+")
                inputPhoneNumber = summit.getString("phoneNumber")
                // A code sent to an earlier number does not verify this one.
                signature = null

                smsSend()
            }

            // A null bundle gives a null code, which smsVerify turns into an error message.
            override fun onActive(summit: Bundle?) {
                smsVerify(summit?.getString("code"))
            }

            // Closing reports null, which tells it apart from an explicit cancel that reports
            // false.
            override fun onClose() {
                callback(null)
                c12.finish()
            }

            override fun onCancel() {
                callback(false)
                c12.finish()
            }
        })
    }
}
