/*
 * Runs the flow for an account-linked device that has no device-management sequence: a guide
 * screen is shown, then the device is registered either directly with a known signature or after
 * an SMS send and identity check. start() opens the B1 guide, and its confirm goes to deviceAdd
 * when a signature is present, otherwise to smsSend. smsSend hands off to A4_VerifyIdentity and
 * then calls deviceAdd with the verified response body. deviceAdd stores the returned sequence in
 * DeviceManagement.mySeq and shows a registration guide, or routes failures to the timeout or
 * error guides. Each path reports its outcome through callback, which passes a single Boolean to
 * the caller.
 */
package com.galvivo.authv4.devicemanagement.serviceflow

import android.app.Activity
import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.StyleSpan
import com.galvivo.authv4.devicemanagement.DeviceManagement
import com.galvivo.authv4.devicemanagement.DeviceManagementNetwork
import com.galvivo.authv4.devicemanagement.R
import com.galvivo.authv4.devicemanagement.ui.A5_2_RegistrationGuideUi
import com.galvivo.authv4.devicemanagement.ui.A6_ErrorGuideUi
import com.galvivo.authv4.devicemanagement.ui.A7_TimeoutGuideUi
import com.galvivo.authv4.devicemanagement.ui.B1_NotRegisteredGuideUi
import com.galvivo.authv4.devicemanagement.ui.B3_VerificationCodeLimitErrorGuideUi
import com.galvivo.authv4.devicemanagement.ui.B4_SignUpLimitErrorGuideUi
import com.galvivo.authv4.devicemanagement.ui.B5_RepeatedPhoneNumberRequestErrorGuideUi
import com.galvivo.authv4.devicemanagement.ui.model.OnBaseButtonListener
import com.galvivo.authv4.devicemanagement.ui.model.OnErrorGuideListener
import com.galvivo.base.Android
import com.galvivo.core.HiveContext
import com.galvivo.core.startActivityCatching
import com.galvivo.protocol.UrlManager
import com.galvivo.standalone.HiveLifecycle
import java.util.Date

/**
 * ## B1 미등록 단말
 * - 하이브 계정과 연동되어 있으나 단말 관리 시퀀스가 없는 상태에 대한 안내 화면 제공
 * @param [listener] (Boolean) -> Unit 결과 콜백
 * @property [activity] Activity 액티비티
 * @property [account] HiveAccount API를 호출하기 위해 사용할 계정 정보
 * @property [phoneCode] String 전화번호에 사용할 국가번호
 * @property [phoneNumber] String 전화번호
 * @property [signature] String 단말 관리 인증 시그니처
 */
class B1_NotRegisteredDevice(val activity: Activity, private val account: HiveLifecycle.HiveAccount, private val phoneCode: String, private val phoneNumber: String, private val signature: String?, private var listener: ((Boolean) -> Unit)?) {
    /** @suppress Internal Property 화면 객체 */
    val b1: B1_NotRegisteredGuideUi = B1_NotRegisteredGuideUi(activity)
    /**
     * ### Internal Method 콜백 호출
     * - 기록된 콜백 호출 및 제거
     * @param [result] Boolean 결과
     */
    fun callback(result: Boolean) {
        // Several screens can end in a callback call, but only the first reaches the caller: the
        // listener is nulled right after it runs, so later calls do nothing.
        listener?.invoke(result)
        listener = null
    }
    /**
     * ### Internal Method 시작
     * 하이브 계정과 연동되어 있으나 단말 관리 시퀀스가 없는 상태의 유저
     */
    fun start() {
        // The B1 guide stays open while deviceAdd runs with a known signature. It is closed only
        // by the branches below, or by smsSend once that flow hands off to another screen.
        b1.show(object : OnBaseButtonListener {
            override fun onActive(summit: Bundle?) {
                // The blank check also smart-casts signature to a non-null String for deviceAdd.
                // An empty or whitespace-only signature goes straight to SMS verification.
                if (!signature.isNullOrBlank()) {
                    deviceAdd(signature) {
                        when (it) {
                            Button.Active -> {
                                callback(true)
                                b1.finish()
                            }
                            // Cancel on the registration or failure guide falls back to SMS
                            // verification instead of ending the flow. A failed deviceAdd turns
                            // confirm into Close, so confirming a failure ends here with false.
                            Button.Cancel -> smsSend()
                            Button.Close -> {
                                callback(false)
                                b1.finish()
                            }
                        }
                    }
                } else {
                    smsSend()
                }
            }
            override fun onCancel() {
                callback(false)
                b1.finish()
            }
            override fun onClose() {
                callback(false)
                b1.finish()
            }

        })
    }

    /**
     * ### SMS 인증 전송
     * - 단말 등록 목적의 SMS 인증을 전송하고, 본인 인증 후 단말 관리 등록을 진행한다.
     * @see [DeviceManagementNetwork.smsSend]
     */
    private fun smsSend() {
        // Copies the fields into locals that the nested network and UI callbacks capture.
        val activity = this.activity
        val account = this.account
        val phoneCode = this.phoneCode
        val phoneNumber = this.phoneNumber
        // Requests an SMS for the "device/add" purpose, so the signature it returns belongs to
        // registration.
        DeviceManagementNetwork.smsSend(account, null, null, "device/add") { response ->
            if (response.isSuccess()) {
                // A4 gets the signature from the SMS response, not the one passed to this class.
                // It reports success with a response body, and that body becomes the signature for
                // deviceAdd.
                A4_VerifyIdentity(activity, account, phoneCode, phoneNumber, "device/add", response.signature, false) callBack@ { result, responseBody ->
                    if (result && responseBody != null) {
                        // Unlike start, Cancel here ends the flow with false and does not retry
                        // SMS, because the user has already been through SMS verification.
                        deviceAdd(responseBody) {
                            when (it) {
                                Button.Active -> callback(true)
                                Button.Cancel -> callback(false)
                                Button.Close -> callback(false)
                            }
                        }
                    } else {
                        callback(false)
                    }
                }.start()
                // Closes the B1 guide as soon as A4 is started. From here the result comes only
                // through A4's callback.
                b1.finish()
            } else {
                // Codes 3005, 3017 and 3105 each get a dedicated guide where every button ends the
                // flow with false. Any other code, for example 3999, shows the generic error guide
                // with "3999" and also ends with false.
                when (response.resultCode) {
                    3005 -> {
                        val ui = B3_VerificationCodeLimitErrorGuideUi(activity)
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
                    3017 -> {
                        val ui = B5_RepeatedPhoneNumberRequestErrorGuideUi(activity)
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
                    else -> {
                        error(response.resultCode.toString()) {
                            callback(false)
                        }
                    }
                }
                // Runs right after the failure guide is shown, so that guide replaces B1 on
                // screen.
                b1.finish()
            }
        }
    }
    /**
     * ### 단말 관리 등록
     * - 미등록 단말에 대해 단말 관리 등록 API를 호출해 이곳에 등록한다.
     * @param [signature] String 단말 관리 인증 시그니처
     * @param [listener] (Button) -> Unit 유저의 안내 확인 액션 콜백
     */
    private fun deviceAdd(signature: String, listener: (Button) -> Unit) {
        val activity = this.activity
        // Uses the device model when it is known, otherwise a label built from the OS version.
        // This same string is sent to the server and shown on the guide.
        val device = Android.deviceModel ?: "Android ${Android.OSVersion}"
        DeviceManagementNetwork.deviceAdd(account, signature, DeviceManagement.key, device) { response ->
            if (response.isSuccess()) {
                // A blank seq from the server is stored as null, not as an empty string.
                DeviceManagement.mySeq = response.seq.let {
                    if (it.isBlank()) null else it
                }
                // Formats the current time with DeviceManagement's locale date format, giving the
                // moment of registration shown on the guide.
                val date = DeviceManagement.getHiveLocaleDateFormat(HiveContext.resourceContext).format(Date())

                val spannableDate = SpannableStringBuilder().append(HiveContext.resourceContext.getString(R.string.hive_device_management_153_1, date)).apply {
                    // Bolds the characters from 0 up to the full text length minus the date
                    // length. For a 20-character text that ends in an 8-character date, characters
                    // 0 to 11 are bold and the date stays plain.
                    setSpan(StyleSpan(Typeface.BOLD), 0, HiveContext.resourceContext.getString(R.string.hive_device_management_153_1, date).length - date.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
                val spannableNickname = SpannableStringBuilder().append(HiveContext.resourceContext.getString(R.string.hive_device_management_154_1, device)).apply {
                    // Applies the same rule as the date line, using the device name length. For
                    // example, a 15-character text ending in a 6-character name gets its first 9
                    // characters in bold.
                    setSpan(StyleSpan(Typeface.BOLD), 0, HiveContext.resourceContext.getString(R.string.hive_device_management_154_1, device).length - device.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
                val ui = A5_2_RegistrationGuideUi(activity, spannableDate, spannableNickname)
                // Each button is passed to the caller's listener unchanged, so the caller decides
                // what Active, Cancel and Close mean.
                ui.show(object : OnBaseButtonListener {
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
                })
            } else {
                when (response.resultCode) {
                    // Only 3008 shows the timeout guide; every other failure shows the error
                    // guide. Their confirm counts as Close, since nothing was registered; Cancel
                    // and Close are passed through to the caller.
                    3008 -> timeout(response.resultCode.toString()) { listener(if (it == Button.Active) Button.Close else it) }
                    else -> error(response.resultCode.toString()) { listener(if (it == Button.Active) Button.Close else it) }
                }
            }
        }
    }
    /**
     * ### 에러 안내
     * 에러에 대한 안내 화면
     * @param [errorCode] String 안내에 제공할 에러 코드
     * @param [listener] (Button) -> Unit 유저의 안내 확인 액션 콜백
     */
    private fun error(errorCode: String, listener: (Button) -> Unit) {
        val activity = this.activity
        // hideCustomerSupport is passed to the screen, which presumably uses it to decide whether
        // to offer the support option.
        val ui = A6_ErrorGuideUi(activity, errorCode, DeviceManagement.hideCustomerSupport())
        ui.show(object : OnErrorGuideListener {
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

            // Opening customer support neither calls the listener nor closes the guide, so the
            // user returns to the same screen afterwards.
            override fun onContactCustomerSupport() {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(UrlManager.WithHive.customerAsk))
                // FLAG_ACTIVITY_NEW_TASK starts the support page in its own task.
                // startActivityCatching is called on the flow's activity.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                activity.startActivityCatching(intent)
            }
        })
    }
    /**
     * ### 시간 초과 안내
     * 시간 초과에 대한 에러 화면
     * @param [errorCode] String 안내에 제공할 에러 코드
     * @param [listener] (Button) -> Unit 유저의 안내 확인 액션 콜백
     */
    private fun timeout(errorCode: String, listener: (Button) -> Unit) {
        // The timeout guide takes no hideCustomerSupport value. Its contact handler always opens
        // the support page.
        val ui = A7_TimeoutGuideUi(activity, errorCode, true)
        ui.show(object : OnErrorGuideListener {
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

            override fun onContactCustomerSupport() {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(UrlManager.WithHive.customerAsk))
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                activity.startActivityCatching(intent)
            }
        })
    }
    /** ### 버튼 */
    enum class Button {
        /** 확인, 완료 버튼 */
        Active,
        /** 취소, 인증 */
        Cancel,
        /** 닫기 버튼 */
        Close
    }
}
