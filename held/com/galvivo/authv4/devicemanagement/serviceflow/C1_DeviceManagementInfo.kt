/*
 * Runs the device management screen for a signed-in account and sends each user action on it to
 * the matching network call and follow-up screens. The constructor sorts and reformats the device
 * list before building the main UI, and start() then shows that UI and handles its five actions:
 * change phone, cancel service, close, delete device and edit device. Deleting a device or
 * changing the phone number sets flags in this object. When the screen closes, the flags go to the
 * caller's listener, which is called at most once. Error codes from the server choose which guide
 * screen appears, and the user's choice on that guide decides whether the management screen also
 * closes.
 */
package com.galvivo.authv4.devicemanagement.serviceflow

import android.app.Activity
import android.os.Bundle
import com.galvivo.authv4.devicemanagement.DeviceManagement
import com.galvivo.authv4.devicemanagement.DeviceManagementNetwork
import com.galvivo.authv4.devicemanagement.ui.A6_ErrorGuideUi
import com.galvivo.authv4.devicemanagement.ui.B4_SignUpLimitErrorGuideUi
import com.galvivo.authv4.devicemanagement.ui.B5_RepeatedPhoneNumberRequestErrorGuideUi
import com.galvivo.authv4.devicemanagement.ui.C10_ChangeMobilePhoneNo1Ui
import com.galvivo.authv4.devicemanagement.ui.C1_DeviceManagementInfoUi
import com.galvivo.authv4.devicemanagement.ui.C3_VerificationCodeLimitErrorGuideUi
import com.galvivo.authv4.devicemanagement.ui.C7_ServiceCancellationGuideUi
import com.galvivo.authv4.devicemanagement.ui.C8_ServiceCancellationCompleteUi
import com.galvivo.authv4.devicemanagement.ui.model.DeviceInfo
import com.galvivo.authv4.devicemanagement.ui.model.OnBaseButtonListener
import com.galvivo.authv4.devicemanagement.ui.model.OnErrorGuideListener
import com.galvivo.authv4.devicemanagement.ui.model.OnManagementInfoListener
import com.galvivo.standalone.HiveLifecycle
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Holds the account, the phone code and number shown on screen, and a listener that receives
 * (dataChanged, phoneChanged) once when the flow ends; the constructor changes deviceInfoList in
 * place, so the caller's list is sorted and reformatted too.
 */
internal class C1_DeviceManagementInfo(
    private val activity: Activity, private val account: HiveLifecycle.HiveAccount,
    private val phoneCode: String, private val phoneNumber: String,
    deviceInfoList: MutableList<DeviceInfo>,
    maxDeviceCount: Int,
    private var listener: ((Boolean, Boolean) -> Unit)?
) {
    /**
     * Becomes true after a device is deleted or the phone number is changed here, and is reported
     * as dataChanged when the management screen closes; renaming a device never sets it.
     */
    var needCheckDevice = false
    /**
     * Becomes true only when the phone change flow reports a change, and is always passed as the
     * listener's second argument.
     */
    var needCheckPhone = false

    /**
     * The main management screen; every branch that ends the flow goes through c1.onClose(), which
     * reports to the listener and finishes this screen.
     */
    val c1: C1_DeviceManagementInfoUi

    init {
        // The sequence that marks this device's own entry, used for both the sort and the UI.
        val mySeq = DeviceManagement.getMySeq()
        // Own device first, then newest add date first
        deviceInfoList.sortWith { o1, o2 ->
            when {
                (o1.seq == mySeq && o2.seq == mySeq) || (o1.seq != mySeq && o2.seq != mySeq) -> {
                    (o2.addDate).compareTo(o1.addDate)
                }
                // An own-device entry sorts before any other entry. The sort runs on the raw
                // addDate strings before they are reformatted below, so for strings in the
                // fixed-width pattern parsed below, string order is time order.
                o1.seq == mySeq -> -1
                else -> 1
            }
        }

        // The fixed input pattern, with Locale.US so parsing does not depend on the device's
        // locale.
        val dateFormat0 = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
        val dateFormat1 = DeviceManagement.getHiveLocaleDateFormat(activity)
        // Each parsable date is rewritten in place into the display format; runCatching leaves an
        // entry that fails to parse with its original text instead of aborting the loop.
        deviceInfoList.forEach { deviceInfo ->
            runCatching { dateFormat0.parse(deviceInfo.addDate)?.let { date -> deviceInfo.addDate = dateFormat1.format(date) } }
        }

        // The phone label is built as "+" + code + space + number, so code "1" and number
        // "5550100" show as "+1 5550100".
        c1 = C1_DeviceManagementInfoUi(activity, "+$phoneCode $phoneNumber", deviceInfoList, mySeq, maxDeviceCount)
    }

    /**
     * Clearing the listener after the first call makes later calls do nothing, so only the first
     * result is delivered. For example, after a 3105 guide calls callback(false), a later close of
     * the main screen reports nothing more.
     */
    fun callback(dataChanged: Boolean) {
        listener?.invoke(dataChanged, needCheckPhone)
        listener = null
    }

    /**
     * Shows the generic error guide for a server code; the listener gets true when the user
     * activates or cancels it and false when they close it, and callers close the main screen only
     * on false.
     */
    fun error(errorCode: String, listener: (Boolean) -> Unit) {
        val ui = A6_ErrorGuideUi(activity, errorCode, DeviceManagement.hideCustomerSupport())
        ui.show(object : OnErrorGuideListener {
            override fun onActive(summit: Bundle?) {
                listener(true)
                ui.finish()
            }

            override fun onCancel() {
                listener(true)
                ui.finish()
            }

            override fun onClose() {
                listener(false)
                ui.finish()
            }
        })
    }

    fun start() {
        c1.show(object : OnManagementInfoListener {
            // The change phone flow starts with a confirmation screen showing the current number.
            override fun onActive(summit: Bundle?) {
                val ui = C10_ChangeMobilePhoneNo1Ui(activity, "+$phoneCode $phoneNumber")
                ui.show(object : OnBaseButtonListener {
                    override fun onActive(summit: Bundle?) {
                        // Requests an SMS for the modify-user purpose; on success the returned
                        // signature is handed to the next phone change step.
                        DeviceManagementNetwork.smsSend(account, null, null, "device/modify-user") { response ->
                            if (response.isSuccess) {
                                // The step reports null to close without flagging changes, true to
                                // flag both device and phone changes and then close (so onClose
                                // reports true, true), and false to stay on the management screen.
                                C11_ChangeMobilePhoneNo2(activity, account, phoneCode, phoneNumber, response.signature) { dataChanged ->
                                    when (dataChanged) {
                                        null -> c1.onClose()
                                        true -> {
                                            needCheckDevice = true
                                            needCheckPhone = true

                                            c1.onClose()
                                        }
                                        else -> {
                                            // Nothing
                                        }
                                    }
                                }.start()
                            } else {
                                // 3017 and 3005 show guides that close the main screen only when
                                // the user closes the guide; 3105 reports false to the listener at
                                // once but leaves the main screen open.
                                when (response.resultCode) {
                                    3017 -> {
                                        val ui = B5_RepeatedPhoneNumberRequestErrorGuideUi(activity)
                                        ui.show(object : OnBaseButtonListener {
                                            override fun onActive(summit: Bundle?) {
                                                ui.finish()
                                            }

                                            override fun onCancel() {
                                                ui.finish()
                                            }

                                            override fun onClose() {
                                                c1.onClose()
                                                ui.finish()
                                            }
                                        })
                                    }
                                    3105 -> {
                                        val ui = B4_SignUpLimitErrorGuideUi(activity)
                                        ui.show(object : OnBaseButtonListener {
                                            override fun onActive(summit: Bundle?) {
                                                callback(false)
                                                ui.finish()
                                            }

                                            override fun onCancel() {
                                                callback(false)
                                                ui.finish()
                                            }

                                            override fun onClose() {
                                                callback(false)
                                                ui.finish()
                                            }
                                        })
                                    }
                                    3005 -> {
                                        val ui = C3_VerificationCodeLimitErrorGuideUi(activity)
                                        ui.show(object : OnBaseButtonListener {
                                            override fun onActive(summit: Bundle?) {
                                                ui.finish()
                                            }

                                            override fun onCancel() {
                                                ui.finish()
                                            }

                                            override fun onClose() {
                                                c1.onClose()
                                                ui.finish()
                                            }
                                        })
                                    }
                                    else -> {
                                        // Any other code goes to the generic error guide, which
                                        // closes the main screen only on a close choice.
                                        error(response.resultCode.toString()) { remove ->
                                            if (!remove) {
                                                c1.onClose()
                                            }
                                        }
                                    }
                                }
                            }

                            // The confirmation screen is finished once the SMS response arrives,
                            // whether or not it succeeded.
                            ui.finish()
                        }
                    }

                    // Cancel returns to the management screen, while close also ends the whole
                    // flow.
                    override fun onCancel() {
                        ui.finish()
                    }

                    override fun onClose() {
                        c1.onClose()
                        ui.finish()
                    }
                })
            }

            override fun onCancel() {
                // Service cancellation starts with a guide screen; activating it requests an SMS
                // for the delete-user purpose.
                val ui = C7_ServiceCancellationGuideUi(activity)
                ui.show(object : OnBaseButtonListener {
                    override fun onActive(summit: Bundle?) {
                        DeviceManagementNetwork.smsSend(account, null, null, "device/delete-user") { response ->
                            if (response.isSuccess) {
                                // Identity verification uses the delete-user purpose and the SMS
                                // signature; the account is deleted only when verification reports
                                // exit with a non-null phone token, and any other result does
                                // nothing here.
                                A4_VerifyIdentity(activity, account, phoneCode, phoneNumber,
                                    "device/delete-user", response.signature, false) { exit, phoneToken ->
                                    if (exit && phoneToken != null) {
                                        // On success, any button on the completion screen closes
                                        // the main screen. needCheckDevice is not set in this
                                        // branch, so the value reported is whatever earlier
                                        // deletes left.
                                        DeviceManagementNetwork.deviceDeleteUser(account, phoneToken) { deviceDeleteUserResponse ->
                                            if (deviceDeleteUserResponse.isSuccess) {
                                                val ui2 = C8_ServiceCancellationCompleteUi(activity)
                                                ui2.show(object : OnBaseButtonListener {
                                                    override fun onActive(summit: Bundle?) {
                                                        c1.onClose()
                                                        ui2.finish()
                                                    }

                                                    override fun onCancel() {
                                                        c1.onClose()
                                                        ui2.finish()
                                                    }

                                                    override fun onClose() {
                                                        c1.onClose()
                                                        ui2.finish()
                                                    }
                                                })
                                            } else {
                                                error(deviceDeleteUserResponse.resultCode.toString()) { remove ->
                                                    if (!remove) {
                                                        c1.onClose()
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }.start()

                                // The guide is finished right after verification starts, on the
                                // success path.
                                ui.finish()
                            } else {
                                // This branch has no 3105 case, so that code falls through to the
                                // generic error guide.
                                when (response.resultCode) {
                                    3017 -> {
                                        val ui2 = B5_RepeatedPhoneNumberRequestErrorGuideUi(activity)
                                        ui2.show(object : OnBaseButtonListener {
                                            override fun onActive(summit: Bundle?) {
                                                ui2.finish()
                                            }

                                            override fun onCancel() {
                                                ui2.finish()
                                            }

                                            override fun onClose() {
                                                c1.onClose()
                                                ui2.finish()
                                            }
                                        })
                                    }
                                    3005 -> {
                                        val ui2 = C3_VerificationCodeLimitErrorGuideUi(activity)
                                        ui2.show(object : OnBaseButtonListener {
                                            override fun onActive(summit: Bundle?) {
                                                ui2.finish()
                                            }

                                            override fun onCancel() {
                                                ui2.finish()
                                            }

                                            override fun onClose() {
                                                c1.onClose()
                                                ui2.finish()
                                            }
                                        })
                                    }
                                    else -> {
                                        error(response.resultCode.toString()) { remove ->
                                            if (!remove) {
                                                c1.onClose()
                                            }
                                        }
                                    }
                                }

                                // The guide is finished after the error screen is shown, on the
                                // failure path.
                                ui.finish()
                            }
                        }
                    }

                    override fun onCancel() {
                        ui.finish()
                    }

                    override fun onClose() {
                        c1.onClose()
                        ui.finish()
                    }
                })
            }

            // Reports the flags collected during the session; together with callback clearing the
            // listener, this single exit delivers one result.
            override fun onClose() {
                callback(needCheckDevice)
                c1.finish()
            }

            override fun onDelete(deviceInfo: DeviceInfo) {
                // Deletes one device by sequence; setDelete gets null on success or the result
                // code as text, and only a success marks data as changed.
                DeviceManagementNetwork.deviceDelete(account, deviceInfo.seq) { response ->
                    if (response.isSuccess) {
                        c1.setDelete(deviceInfo, null)
                        needCheckDevice = true
                    } else {
                        c1.setDelete(deviceInfo, response.resultCode.toString())
                    }
                }
            }

            override fun onEdit(deviceInfo: DeviceInfo) {
                // Sends the new device name stored in deviceInfo; a null or code-string second
                // argument tells the UI whether the rename worked, and a rename by itself leaves
                // dataChanged false.
                DeviceManagementNetwork.deviceModify(account, deviceInfo.seq, deviceInfo.deviceName) { response ->
                    if (response.isSuccess) {
                        c1.setChanged(deviceInfo, null)
                    } else {
                        c1.setChanged(deviceInfo, response.resultCode.toString())
                    }
                }
            }
        })
    }
}
