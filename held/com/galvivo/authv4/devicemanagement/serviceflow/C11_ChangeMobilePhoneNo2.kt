package com.galvivo.authv4.devicemanagement.serviceflow

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.galvivo.authv4.devicemanagement.DeviceManagement
import com.galvivo.authv4.devicemanagement.DeviceManagementNetwork
import com.galvivo.authv4.devicemanagement.R
import com.galvivo.authv4.devicemanagement.ui.C11_ChangeMobilePhoneNo2Ui
import com.galvivo.core.HiveContext
import com.galvivo.core.startActivityCatching
import com.galvivo.protocol.UrlManager
import com.galvivo.standalone.HiveLifecycle
import com.galvivo.authv4.devicemanagement.ui.model.OnChangeMobilePhoneNo2Listener

/**
 * ## C11 본인인증
 * 전화번호 변경 수단으로 핸드폰번호를 선택한 경우 본인인증 단계의 최초 UI 제공 및 SMS 인증 요청 단계
 * @param [activity] Activity 액티비티
 * @param [account] HiveAccount API를 호출하기 위해 사용할 계정 정보
 * @param [phoneCode] String 핸드폰 번호 국가코드
 * @param [phoneNumber] String 핸드폰 번호
 * @param [signature] String 단말 관리 인증 시그니처
 * @param [listener] (Boolean?) -> Unit 결과 콜백
 */
class C11_ChangeMobilePhoneNo2(private val activity: Activity, private val account: HiveLifecycle.HiveAccount, private val phoneCode: String, private val phoneNumber: String, private var signature: String? = null, private var listener: ((Boolean?) -> Unit)?) {
    /** @suppress Internal Property 화면 객체 */
    val c11 = C11_ChangeMobilePhoneNo2Ui(activity, "+$phoneCode $phoneNumber", DeviceManagement.hideCustomerSupport())
    /**
     * ### Interal Method 콜백 호출
     * - 기록된 콜백 호출 및 제거
     * @param [result] Boolean? 결과
     */
    fun callback(result: Boolean?) {
        // The result is delivered at most once. Later calls after the first do nothing.
        listener?.invoke(result)
        listener = null
    }
    /**
     * ### Internal Method 시작
     * 전화번호 변경 수단으로 핸드폰번호를 선택한 경우 본인인증 시작
     */
    fun start() {
        c11.show(object : OnChangeMobilePhoneNo2Listener {
            override fun onActive(summit: Bundle?) {
                // A missing "code" entry gives null, which smsVerify reports as an invalid code
                // without calling the network.
                val code = summit?.getString("code")
                smsVerify(code)
            }

            override fun onCancel() {
                callback(false)
                c11.finish()
            }

            override fun onClose() {
                // Close reports null while Cancel reports false, so the caller can tell the two
                // apart.
                callback(null)
                c11.finish()
            }

            override fun onResend() {
                // Resend asks for a new SMS and keeps this screen open.
                smsSend()
            }

            override fun onContactCustomerSupport() {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(UrlManager.WithHive.customerAsk))
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                activity.startActivityCatching(intent)
            }
        })
    }

    /**
     * ### SMS 인증 전송
     * SMS 인증 요청
     */
    private fun smsSend() {
        DeviceManagementNetwork.smsSend(account, null, null, "device/modify-user") { response ->
            if (response.isSuccess()) {
                // The newest signature replaces the old one, so verification always uses the
                // latest SMS request.
                signature = response.signature
                c11.setTimerReset()
            } else {
                // Failures are shown as messages on this screen, which stays open. Unlisted codes
                // get the code appended, e.g. " [3999]".
                when (response.resultCode) {
                    3005 -> {
                        c11.setError(true, HiveContext.resourceContext.getString(R.string.hive_device_management_403))
                    }
                    3014 -> {
                        c11.setError(true, HiveContext.resourceContext.getString(R.string.hive_device_management_183))
                    }
                    3017 -> {
                        c11.setError(true, HiveContext.resourceContext.getString(R.string.hive_device_management_1188))
                    }
                    3015 -> {
                        c11.setError(true, HiveContext.resourceContext.getString(R.string.hive_device_management_182))
                    }
                    3105 -> {
                        c11.setError(true, HiveContext.resourceContext.getString(R.string.hive_device_management_492))
                    }
                    -1 -> {
                        c11.setError(true, HiveContext.resourceContext.getString(R.string.hive_device_management_163))
                    }
                    else -> {
                        c11.setError(true, HiveContext.resourceContext.getString(R.string.hive_device_management_144) + " [${response.resultCode}]")
                    }
                }
            }
        }
    }
    /**
     * ### SMS 인증 번호 검증
     * 입력받은 SMS 인증 번호로 인증을 수행한다.
     * @param [code] String? 인증 번호
     */
    private fun smsVerify(code: String?) {
        // The property is copied to a local val so the null check below can smart-cast it.
        val signature = this.signature
        // Without a code or a signature, the invalid-code message is shown and no request is sent.
        // No signature exists until one is passed in or an SMS send succeeds.
        if (code == null || signature == null) {
            c11.setVerifyError(true, HiveContext.resourceContext.getString(R.string.hive_device_management_120))
            return
        }
        DeviceManagementNetwork.smsVerify(account, signature, code) { response ->
            if (response.isSuccess()) {
                // The verified signature is handed to C12, and C12's result is forwarded
                // unchanged. c11 closes right after C12 starts.
                C12_ChangeMobilePhoneNo3(activity, account, phoneCode, phoneNumber, signature) {
                    callback(it)
                }.start()
                c11.finish()
            } else {
                when(response.resultCode) {
                    // 3001 and 3008 share the message used for a missing code. -1 shows the
                    // generic message alone, and other codes show it with the code appended.
                    3001, 3008 -> c11.setVerifyError(true, HiveContext.resourceContext.getString(R.string.hive_device_management_120))
                    -1 -> c11.setVerifyError(true, HiveContext.resourceContext.getString(R.string.hive_device_management_163))
                    else -> c11.setVerifyError(true, HiveContext.resourceContext.getString(R.string.hive_device_management_163) + " [${response.resultCode}]")
                }
            }
        }
    }
}
