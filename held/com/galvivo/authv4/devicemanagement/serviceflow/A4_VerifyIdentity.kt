/*
 * Runs an SMS identity check: it shows a code-entry screen, sends or resends the SMS through
 * DeviceManagementNetwork, verifies the typed code and reports the result once to the caller's
 * listener. The signature starts as the constructor value. Each successful send replaces it, and
 * verification needs it to be non-null. start() must run first, because the screen's listener
 * wires onActive to smsVerify and onResend to smsSend. Every path that finishes the screen first
 * goes through callback, which clears the listener so that later events report nothing.
 */
package com.galvivo.authv4.devicemanagement.serviceflow

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle

import com.galvivo.authv4.devicemanagement.DeviceManagement
import com.galvivo.authv4.devicemanagement.DeviceManagementNetwork
import com.galvivo.authv4.devicemanagement.R
import com.galvivo.authv4.devicemanagement.ui.A4_VerifyIdentityAuthCodeUi
import com.galvivo.authv4.devicemanagement.ui.model.OnVerifyIdentityAuthCodeListener
import com.galvivo.core.HiveContext
import com.galvivo.core.startActivityCatching
import com.galvivo.protocol.UrlManager
import com.galvivo.standalone.HiveLifecycle

class A4_VerifyIdentity(
    private val activity: Activity,
    private val account: HiveLifecycle.HiveAccount,
    private val phoneCode: String?,
    private val phoneNumber: String?,
    private val useApi: String,
    private var signature: String? = null,
    private val isSubscriptionGuide: Boolean = false,
    private var listener: ((Boolean, String?) -> Unit)?
) {
    /**
     * The screen displays the phone as "+code number", for example phoneCode "82" and phoneNumber
     * "1012345678" give "+82 1012345678".
     */
    val a4 = A4_VerifyIdentityAuthCodeUi(
        activity,
        "+$phoneCode $phoneNumber",
        DeviceManagement.hideCustomerSupport()
    )

    /**
     * The phone code and number go to the server only in subscription-guide mode. Otherwise both
     * are sent as null, leaving only account and useApi.
     */
    private fun smsSend() =
        DeviceManagementNetwork.smsSend(
            account,
            if (isSubscriptionGuide) phoneCode else null,
            if (isSubscriptionGuide) phoneNumber else null,
            useApi
        ) {
            if (it.isSuccess) {
                // This keeps the newest signature, so a code typed after a resend is checked
                // against the latest SMS.
                signature = it.signature
                a4.setTimerReset()
            } else {
                // Each known result code maps to its own string resource, shown on the screen's
                // send-error area.
                when (it.resultCode) {
                    -1 -> {
                        a4.setError(
                            true,
                            HiveContext.resourceContext.getString(R.string.hive_device_management_163)
                        )
                    }

                    3005 -> {
                        a4.setError(
                            true,
                            HiveContext.resourceContext.getString(R.string.hive_device_management_403)
                        )
                    }

                    3014 -> {
                        a4.setError(
                            true,
                            HiveContext.resourceContext.getString(R.string.hive_device_management_183)
                        )
                    }

                    3015 -> {
                        a4.setError(
                            true,
                            HiveContext.resourceContext.getString(R.string.hive_device_management_182)
                        )
                    }

                    3017 -> {
                        a4.setError(
                            true,
                            HiveContext.resourceContext.getString(R.string.hive_device_management_1188)
                        )
                    }

                    3105 -> {
                        a4.setError(
                            true,
                            HiveContext.resourceContext.getString(R.string.hive_device_management_492)
                        )
                    }

                    else -> {
                        // An unlisted code shows a generic message with the code appended, for
                        // example resultCode 4000 gives "<message> [4000]".
                        a4.setError(
                            true,
                            HiveContext.resourceContext.getString(R.string.hive_device_management_144) + " [${it.resultCode}]"
                        )
                    }
                }
            }
        }

    private fun smsVerify(
        code: String?
    ) {
        // A missing code or missing signature shows the same message as codes 3001 and 3008, with
        // no network call.
        if (code == null || signature == null) {
            a4.setVerifyError(
                true,
                HiveContext.resourceContext.getString(R.string.hive_device_management_120)
            )
            return
        }
        // The non-null assertion relies on the signature check just above.
        DeviceManagementNetwork.smsVerify(
            account,
            signature!!,
            code
        ) {
            if (it.isSuccess) {
                // The listener is called before the screen closes, so it receives the signature
                // that was verified.
                callback(true)
                a4.finish()
            } else {
                when (it.resultCode) {
                    -1 -> {
                        a4.setVerifyError(
                            true,
                            HiveContext.resourceContext.getString(R.string.hive_device_management_163)
                        )
                    }

                    3001 -> {
                        a4.setVerifyError(
                            true,
                            HiveContext.resourceContext.getString(R.string.hive_device_management_120)
                        )
                    }

                    3008 -> {
                        a4.setVerifyError(
                            true,
                            HiveContext.resourceContext.getString(R.string.hive_device_management_120)
                        )
                    }

                    else -> {
                        // Unlisted verify codes reuse the -1 message, with the code appended in
                        // brackets.
                        a4.setVerifyError(
                            true,
                            HiveContext.resourceContext.getString(R.string.hive_device_management_163) + " [${it.resultCode}]"
                        )
                    }
                }
            }
        }
    }

    /**
     * The listener fires at most once. Clearing it makes a later cancel or close after success do
     * nothing.
     */
    fun callback(success: Boolean) {
        listener?.invoke(success, signature)
        listener = null
    }

    fun start() {
        a4.show(object : OnVerifyIdentityAuthCodeListener {
            override fun onActive(summit: Bundle?) {
                // The code is read from the "code" key. A null bundle or missing key reaches the
                // guard in smsVerify.
                smsVerify(
                    summit?.getString("code")
                )
            }

            override fun onCancel() {
                callback(false)
                a4.finish()
            }

            override fun onClose() {
                callback(false)
                a4.finish()
            }

            // This opens the support URL in a new task and leaves the verification screen open.
            override fun onContactCustomerSupport() {
                val intent =
                    Intent(Intent.ACTION_VIEW, Uri.parse(UrlManager.WithHive.customerAsk)).apply {
                        flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    }
                activity.startActivityCatching(intent)
            }

            override fun onResend() {
                smsSend()
            }
        })
    }
}
