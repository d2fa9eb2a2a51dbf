/*
 * Runs a chain of dialog screens that links the signed-in account to this device, and reports the
 * outcome once, as a Boolean, to the caller's listener. It starts at a1 and goes through a2. It
 * then either sends the set-user request at once or first passes through SMS verification on a3.
 * The phone code, phone number and SMS signature are mutable fields shared by all these steps:
 * onSend writes them, smsSend fills in the signature and deviceSetUser reads them. Every path ends
 * in callback, which only reports the first outcome.
 */
package com.galvivo.authv4.devicemanagement.serviceflow

import android.app.Activity
import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.StyleSpan
import com.galvivo.authv4.devicemanagement.DeviceManagement
import com.galvivo.authv4.devicemanagement.DeviceManagementNetwork
import com.galvivo.authv4.devicemanagement.R
import com.galvivo.authv4.devicemanagement.ui.A1_SubscriptionGuideUi
import com.galvivo.authv4.devicemanagement.ui.A2_CollectionPersonalInformationUi
import com.galvivo.authv4.devicemanagement.ui.A3_VerifyIdentityUi
import com.galvivo.authv4.devicemanagement.ui.A5_2_RegistrationGuideUi
import com.galvivo.authv4.devicemanagement.ui.A6_ErrorGuideUi
import com.galvivo.authv4.devicemanagement.ui.A7_TimeoutGuideUi
import com.galvivo.authv4.devicemanagement.ui.model.OnBaseButtonListener
import com.galvivo.authv4.devicemanagement.ui.model.OnErrorGuideListener
import com.galvivo.authv4.devicemanagement.ui.model.OnPersonalInfoListener
import com.galvivo.authv4.devicemanagement.ui.model.OnVerifyIdentityListener
import com.galvivo.base.Android
import com.galvivo.core.Configuration
import com.galvivo.core.HiveContext
import com.galvivo.core.startActivityCatching
import com.galvivo.protocol.UrlManager
import com.galvivo.standalone.HiveLifecycle
import android.content.Intent
import android.net.Uri
import java.util.Date

/**
 * The phone fields and signature may be filled in at construction. When all three are non-blank,
 * a2's confirm skips the SMS check. The listener receives true only when the user confirms the
 * registration screen; every other exit reports false.
 */
class A1_SubscriptionGuide(
    private val activity: Activity,
    private val account: HiveLifecycle.HiveAccount,
    private var inputPhoneCode: String? = null,
    private var inputPhoneNumber: String? = null,
    private var signature: String? = null,
    private var listener: ((Boolean) -> Unit)?
) {
    /**
     * Puts the three buttons of the registration, error and timeout screens into one type, so each
     * caller can choose its next step with a single when.
     */
    private enum class Button {
        Active,
        Cancel,
        Close
    }

    /**
     * All three screens are built when the object is built and are reused. a3 is also the target
     * of the error text set by smsSend and smsVerify.
     */
    val a1 = A1_SubscriptionGuideUi(activity)
    val a2 = A2_CollectionPersonalInformationUi(activity)
    val a3 = A3_VerifyIdentityUi(activity)

    /**
     * The listener is cleared after its first call, so the first outcome wins and any later call
     * to callback does nothing.
     */
    fun callback(b: Boolean) {
        listener?.invoke(b)
        listener = null
    }

    /**
     * localSig defaults to the signature field as it is at call time. start relies on that
     * default, while smsVerify passes the signature it has just verified. The listener gets
     * exactly one Button from whichever screen the response opens.
     */
    private fun deviceSetUser(localSig: String? = signature, listener: (Button) -> Unit) {
        // With no device model, the name falls back to "Android" plus the OS version. The same
        // name is sent with the request and shown on the second line of the success screen.
        val systemName = Android.deviceModel ?: "Android ${Android.OSVersion}"
        DeviceManagementNetwork.deviceSetUser(
            account,
            inputPhoneCode,
            inputPhoneNumber,
            localSig,
            DeviceManagement.key,
            systemName
        ) { response ->
            if (response.isSuccess) {
                val mySeq = response.seq
                // A blank seq from the server is stored as null, not as an empty string.
                DeviceManagement.mySeq = mySeq.ifBlank { null }
                // The registration date is this device's current time, formatted with the locale
                // date format. It does not come from the response.
                val registerDate = DeviceManagement.getHiveLocaleDateFormat(HiveContext.resourceContext).format(Date())
                val ui = A5_2_RegistrationGuideUi(
                    activity,
                    SpannableStringBuilder().append(
                        HiveContext.resourceContext.getString(R.string.hive_device_management_153_1, registerDate)
                    ).apply {
                        // Bolds everything except the last registerDate.length characters. For
                        // example, with 30 characters of text and a 10-character date, characters
                        // 0 to 20 are bold, which leaves the date plain when it ends the string.
                        setSpan(
                            StyleSpan(Typeface.BOLD),
                            0,
                            length - registerDate.length,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                    },
                    SpannableStringBuilder().append(
                        HiveContext.resourceContext.getString(R.string.hive_device_management_154_1, systemName)
                    ).apply {
                        // Same rule for the device name: with 25 characters of text and a
                        // 7-character systemName, characters 0 to 18 are bold.
                        setSpan(
                            StyleSpan(Typeface.BOLD),
                            0,
                            length - systemName.length,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                    }
                )
                // Each button first reports its Button and then closes the success screen.
                ui.show(
                    object : OnBaseButtonListener {
                        override fun onActive(summit: Bundle?) {
                            listener(Button.Active)
                            ui.finish()
                        }

                        override fun onCancel() {
                            listener(Button.Cancel)
                            ui.finish()
                        }

                        override fun onClose() {
                            listener(Button.Close)
                            ui.finish()
                        }
                    }
                )
            } else {
                // Result code 3008 gets the timeout screen and every other failure gets the
                // generic error screen. Both receive the code as text. Their confirm counts as
                // Close, since nothing was registered.
                if (response.resultCode == 3008) {
                    timeout(response.resultCode.toString()) { listener(if (it == Button.Active) Button.Close else it) }
                } else {
                    error(response.resultCode.toString()) { listener(if (it == Button.Active) Button.Close else it) }
                }
            }
        }
    }

    /**
     * Shows the generic error screen with the code text and the customer-support flag from
     * DeviceManagement. It forwards the pressed button as it is; deviceSetUser then maps Active to
     * Close.
     */
    private fun error(errorCode: String, listener: (Button) -> Unit) {
        val ui = A6_ErrorGuideUi(activity, errorCode, DeviceManagement.hideCustomerSupport())
        ui.show(
            object : OnErrorGuideListener {
                override fun onActive(summit: Bundle?) {
                    listener(Button.Active)
                    ui.finish()
                }

                override fun onCancel() {
                    listener(Button.Cancel)
                    ui.finish()
                }

                override fun onClose() {
                    listener(Button.Close)
                    ui.finish()
                }
            }
        )
    }

    /**
     * Requests an SMS for the current phone code and number, tagged "device/set-user". A success
     * stores the signature that smsVerify needs and clears a3's send error.
     */
    private fun smsSend() {
        DeviceManagementNetwork.smsSend(account, inputPhoneCode, inputPhoneNumber, "device/set-user") { response ->
            if (response.isSuccess) {
                signature = response.signature
                a3.setSendError(false, null)
            } else {
                // Known result codes each choose a message that is shown on its own. Any other
                // code shows a generic message with the code appended; for example, code 42 gives
                // that message followed by " [42]".
                val msg = when (response.resultCode) {
                    3017 -> {
                        R.string.hive_device_management_1188
                    }
                    3005 -> {
                        R.string.hive_device_management_403
                    }
                    3014 -> {
                        R.string.hive_device_management_183
                    }
                    3015 -> {
                        R.string.hive_device_management_182
                    }
                    3105 -> {
                        R.string.hive_device_management_492
                    }
                    -1 -> {
                        R.string.hive_device_management_163
                    }
                    else -> {
                        a3.setSendError(
                            true,
                            HiveContext.resourceContext.getString(R.string.hive_device_management_144)
                                    + " [${response.resultCode}]"
                        )
                        // Leaves only the response lambda, so the generic message is not
                        // overwritten by the setSendError call below.
                        return@smsSend
                    }
                }
                a3.setSendError(
                    true,
                    HiveContext.resourceContext.getString(msg)
                )
            }
        }
    }

    /**
     * With no code or no signature, an error is shown on a3 and no request is sent. This happens,
     * for example, after onSend has cleared the signature and before the new SMS succeeds.
     */
    private fun smsVerify(code: String?) {
        // The field is copied into a local so it can be smart-cast. The verify request and the
        // later deviceSetUser call use this copy even if onSend clears the field meanwhile.
        val signature = signature
        if (code == null || signature == null) {
            a3.setVerifyError(
                true,
                HiveContext.resourceContext.getString(R.string.hive_device_management_120)
            )
            return
        }
        DeviceManagementNetwork.smsVerify(account, signature, code) { response ->
            if (response.isSuccess) {
                // Every button ends the flow here and closes the verify screen too.
                deviceSetUser(signature) {
                    when (it) {
                        Button.Active -> {
                            // Active is the only button that reports true.
                            callback(true)
                            a3.finish()
                        }
                        Button.Cancel -> {
                            callback(false)
                            a3.finish()
                        }
                        Button.Close -> {
                            callback(false)
                            a3.finish()
                        }
                    }
                }
            } else {
                // Codes 3008 and 3001 show the same message, and -1 shows its own. Any other code
                // shows that same -1 message with the code appended, for example " [42]", and then
                // returns early.
                val msg = when (response.resultCode) {
                    3008 -> R.string.hive_device_management_120
                    3001 -> R.string.hive_device_management_120
                    -1 -> R.string.hive_device_management_163
                    else -> {
                        a3.setVerifyError(
                            true,
                            HiveContext.resourceContext.getString(R.string.hive_device_management_163)
                                    + " [${response.resultCode}]"
                        )
                        return@smsVerify
                    }
                }
                a3.setVerifyError(
                    true,
                    HiveContext.resourceContext.getString(msg)
                )
            }
        }
    }

    /**
     * a3's confirm verifies the entered code, and resend asks for another SMS to the stored
     * number. send replaces the number first. Cancel and close end the flow with false.
     */
    private fun showVerifyIdentity() {
        a3.show(
            object : OnVerifyIdentityListener {
                override fun onActive(summit: Bundle?) {
                    smsVerify(summit?.getString("code"))
                }

                override fun onCancel() {
                    callback(false)
                    a3.finish()
                }

                override fun onClose() {
                    callback(false)
                    a3.finish()
                }

                override fun onResend() {
                    // The stored signature is kept; a new one replaces it only if this send
                    // succeeds.
                    smsSend()
                }

                override fun onSend(summit: Bundle) {
                    // A leading plus is stripped, so "+1" is stored as "1".
                    inputPhoneCode = summit.getString("phoneCode")?.removePrefix("+")
                    inputPhoneNumber = summit.getString("phoneNumber")
                    // A code sent to an earlier number does not verify this one.
                    signature = null
                    smsSend()
                }
            }
        )
    }

    /**
     * Works like error but shows the timeout screen and passes true as its third argument.
     */
    private fun timeout(errorCode: String, listener: (Button) -> Unit) {
        val ui = A7_TimeoutGuideUi(activity, errorCode, true)
        ui.show(
            object : OnErrorGuideListener {
                override fun onActive(summit: Bundle?) {
                    listener(Button.Active)
                    ui.finish()
                }

                override fun onCancel() {
                    listener(Button.Cancel)
                    ui.finish()
                }

                override fun onClose() {
                    listener(Button.Close)
                    ui.finish()
                }
            }
        )
    }

    /**
     * The entry point. Confirming a1 opens a2 and then closes a1; cancelling or closing a1 reports
     * false.
     */
    fun start() {
        a1.show(
            object : OnBaseButtonListener {
                override fun onActive(summit: Bundle?) {
                    a2.show(
                        object : OnPersonalInfoListener {
                            override fun onActive(summit: Bundle?) {
                                // If any one of the three values is null or blank, the user goes
                                // to verification. Only when all three are present is the set-user
                                // request sent right away.
                                if (inputPhoneCode.isNullOrBlank()
                                    || inputPhoneNumber.isNullOrBlank()
                                    || signature.isNullOrBlank()
                                ) {
                                    showVerifyIdentity()
                                    // a2 is finished only after a3 has been shown.
                                    a2.finish()
                                    return
                                }
                                deviceSetUser {
                                    when (it) {
                                        Button.Active -> callback(true)
                                        // Cancel on the registration, error or timeout screen
                                        // reopens identity verification instead of ending the
                                        // flow.
                                        Button.Cancel -> showVerifyIdentity()
                                        Button.Close -> callback(false)
                                    }
                                    // a2 closes whichever button was pressed.
                                    a2.finish()
                                }
                            }

                            override fun onCancel() {
                                callback(false)
                                a2.finish()
                            }

                            override fun onClose() {
                                callback(false)
                                a2.finish()
                            }

                            override fun onMore() {
                                // A null or blank company falls back to the built-in default. The
                                // index falls back to 3 only when it is -1, so company "X" with
                                // index -1 gives ".../X/3".
                                val company = Configuration.company?.takeIf { it.isNotBlank() } ?: "Example%20Studio"
                                val companyIndex = Configuration.companyIndex.takeIf { it != -1 } ?: 3
                                val companyParam = "$company/$companyIndex"
                                val intent = Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse(
                                        "${UrlManager.Terms.deviceManagement}/$companyParam"
                                    )
                                ).apply {
                                    // NEW_TASK is set on the intent that opens the terms link
                                    // built above.
                                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                }
                                activity.startActivityCatching(intent)
                            }
                        }
                    )
                    // a1 is finished once a2 is showing, before a2 has any outcome.
                    a1.finish()
                }

                override fun onCancel() {
                    callback(false)
                    a1.finish()
                }

                override fun onClose() {
                    callback(false)
                    a1.finish()
                }
            }
        )
    }
}
