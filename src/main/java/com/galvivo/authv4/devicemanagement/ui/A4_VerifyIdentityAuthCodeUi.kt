/*
 * Shows a screen where the user types a code sent to the given phone number, with a three-minute
 * countdown, a resend button and an optional customer-support link. onCreate binds the views,
 * wires the input watcher and the buttons, and starts a single CountDownTimer, which is created
 * only while the field is null. The timer, setError, setVerifyError and setTimerReset change the
 * shared fields isError, message and isInputAuthCodeActive, then call refresh, which copies them
 * to the views on the UI thread. User actions reach the listener through posts to the main looper.
 */
package com.galvivo.authv4.devicemanagement.ui

import android.app.Activity
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.util.TypedValue
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.galvivo.authv4.devicemanagement.R
import com.galvivo.authv4.devicemanagement.ui.model.OnBaseButtonListener
import com.galvivo.authv4.devicemanagement.ui.model.OnVerifyIdentityAuthCodeListener
import com.galvivo.core.Logger
import com.galvivo.ui.effect.setVisibleEffect

/**
 * phoneNumberText is shown exactly as given, and hideCustomerSupport set to true removes the
 * support link from the layout.
 */
class A4_VerifyIdentityAuthCodeUi(
    parentActivity: Activity,
    private val phoneNumberText: String,
    private val hideCustomerSupport: Boolean,
) : A0_BaseDeviceManagementUi(parentActivity, R.layout.hive_device_management_a4_verify_identity_auth_code) {
    /**
     * Error text to show; null makes refresh fall back to string resource
     * hive_device_management_120.
     */
    private var message: String? = null
    /**
     * Only decides whether errorMessage is visible; the text is set either way.
     */
    private var isError: Boolean = false
    private var phoneNumber: TextView? = null
    private var timeLimit: TextView? = null
    private var inputText: EditText? = null
    private var resend: TextView? = null
    private var errorMessage: TextView? = null
    private var customerSupport: TextView? = null

    private var countDownTimer: CountDownTimer? = null
    /**
     * Turns false when the timer expires, which disables the input; only setTimerReset turns it
     * back on.
     */
    private var isInputAuthCodeActive: Boolean = true
    /**
     * Last mm:ss value or the expiry text; it stays empty until the first tick, so a first
     * onCreate shows a blank time.
     */
    private var timeTick: String = ""
    /**
     * Starts as null so the first tick always sets the resend button, whichever side of the
     * threshold it is on.
     */
    private var resendByTimer: Boolean? = null

    init {
        // OK stays off until a code is typed.
        isActive = false
    }

    /**
     * Cancelling first stops onTick and onFinish from touching the views after the screen closes.
     */
    override fun finish() {
        countDownTimer?.cancel()

        super.finish()
    }

    /**
     * Clears any error shown and sends the typed code to the listener in a Bundle under the key
     * "code".
     */
    override fun onActive() {
        val code = inputText?.text.toString()
        val extras = Bundle().apply {
            this.putString("code", code)
        }
        isError = false
        refresh()

        Handler(Looper.getMainLooper()).post { listener?.onActive(extras) }
    }

    fun onContactCustomerSupport() {
        Handler(Looper.getMainLooper()).post {
            (listener as? OnVerifyIdentityAuthCodeListener)?.onContactCustomerSupport()
        }
    }

    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        super.onCreate(activity, savedInstanceState)

        // 휴대전화번호
        activity.findViewById<TextView>(R.id.hive_device_management_phone_number).also {
            it.text = phoneNumberText
            phoneNumber = it
        }

        // 유효시간 3분
        activity.findViewById<TextView>(R.id.hive_device_management_time_limit).also {
            it.text = timeTick
            timeLimit = it
        }

        // 인증번호 입력
        activity.findViewById<EditText>(R.id.hive_device_management_button_input).also {
            // isActive changes only when the field switches between blank and non-blank, so
            // refresh does not run on every keystroke; text made only of whitespace counts as
            // blank.
            it.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    val active = s.isNullOrBlank().not()
                    if (isActive != active) {
                        isActive = active
                        refresh()
                    }
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            })
            inputText = it
        }

        // 재전송
        activity.findViewById<TextView>(R.id.hive_device_management_btn_resend).also {
            // A tap disables resend at once. After 30 s resendByTimer is already true, so later
            // ticks leave the button disabled until setError(true), timer expiry or a timer reset
            // changes it.
            it.setVisibleEffect(1.0f, 0.8f) { _ ->
                Logger.d("[DeviceManagement] ${it.tag} - resend()")
                resendActive(false)
                onResend()
            }
            resend = it
        }

        // 에러 메시지
        activity.findViewById<TextView>(R.id.hive_device_management_error_message).also {
            it.visibility = View.GONE
            errorMessage = it
        }

        // 고객지원센터 문의
        activity.findViewById<TextView>(R.id.hive_device_management_contact_customer_support).also {
            it.setVisibleEffect(1.0f, 0.8f) { _ ->
                Logger.d("[DeviceManagement] ${it.tag} - customerSupport()")
                onContactCustomerSupport()
            }
            it.visibility = if (hideCustomerSupport) View.GONE else View.VISIBLE
            customerSupport = it
        }

        // An existing timer is kept, so a second onCreate neither restarts the countdown nor
        // creates a second timer.
        countDownTimer ?: kotlin.run {
            // 타이머 시작
            val timer = object : CountDownTimer(180000, 1000) { // 180초 타이머
                override fun onFinish() {
                    Logger.d("[$tag] countDownTimer onFinish()")
                    // Without a launch activity the expiry is dropped and the UI is left
                    // unchanged.
                    val that: Activity = launchActivity ?: return
                    that.runOnUiThread {
                        timeTick = that.getText(R.string.hive_device_management_122).toString()
                        timeLimit?.text = timeTick
                        // Clearing the text fires the watcher, which turns OK off before input is
                        // disabled.
                        inputText?.setText("")
                        isInputAuthCodeActive = false
                        resendActive(true)
                        setError(true, that.getText(R.string.hive_device_management_147).toString())
                    }
                }

                override fun onTick(millisUntilFinished: Long) {
                    // For example, 125000 ms left gives 125 s, min 2 and sec 5, which format as
                    // "02:05".
                    val min = (millisUntilFinished / 1000) / 60
                    val sec = (millisUntilFinished / 1000) % 60
                    timeTick = "${if (min > 9) min else "0$min"}:${if (sec > 9) sec else "0$sec"}"
                    Logger.d("[$tag] countDownTimer onTick() - $timeTick")
                    launchActivity?.runOnUiThread {
                        timeLimit?.text = timeTick
                    }
                    // Enables resend once fewer than 150 s remain, i.e. 30 s after start (180 -
                    // 150). Only a tick that changes this sets the button, so a resend tap or an
                    // error keeps its state between ticks.
                    val active = millisUntilFinished < 150 * 1000
                    if (resendByTimer != active) {
                        resendByTimer = active
                        resendActive(active) // 재전송 버튼 활성 상태 설정
                    }
                }
            }

            timer.start()
            countDownTimer = timer
        }

        refresh()
    }

    fun onResend() {
        Handler(Looper.getMainLooper()).post { (listener as? OnVerifyIdentityAuthCodeListener)?.onResend() }
    }

    override fun refresh() {
        super.refresh()

        // While hidden, nothing is copied to the views; the fields keep the state until the next
        // refresh while showing.
        if (isShowing) {
            launchActivity?.runOnUiThread {
                errorMessage?.text = message ?: launchActivity?.getString(R.string.hive_device_management_120)
                if (isError) errorMessage?.visibility = View.VISIBLE
                else errorMessage?.visibility = View.GONE
                inputText?.isEnabled = isInputAuthCodeActive
            }
        } else {
            Logger.d("[$tag] refresh, is not showing")
        }
    }

    /**
     * The generic overload is ignored, so a listener passed as OnBaseButtonListener is never
     * registered; the typed overload must be used.
     */
    @Deprecated(message = "Override function", replaceWith = ReplaceWith("show(listener: OnVerifyIdentityListener?)"))
    override fun show(listener: OnBaseButtonListener?) {
        // do nothing
    }

    fun show(listener: OnVerifyIdentityAuthCodeListener?) {
        super.show(listener)
    }

    /**
     * An error also enables resend. A null message shows the default text from refresh.
     */
    fun setError(isError: Boolean, message: String? = null) {
        Logger.w("[$tag] setError($isError, $message)")

        if (isError) {
            // 에러 발생 시 재전송 버튼 활성화
            resendActive(true)
        }

        this.isError = isError
        this.message = message
        refresh()
    }

    /**
     * Restarting the timer begins again at 180 s. resendByTimer is still true, so the first tick
     * (above 150 s) flips it and disables resend for the next 30 s.
     */
    fun setTimerReset() {
        Logger.d("[$tag] setTimerReset")

        launchActivity?.runOnUiThread {
            // 타이머를 리셋한다
            countDownTimer?.cancel()
            countDownTimer?.start()

            isInputAuthCodeActive = true
            // This fires the watcher, so OK turns off until a new code is typed.
            inputText?.setText("")
            isError = false
            refresh()
        }
    }

    /**
     * 본인인증확인 에러를 표시한다
     */
    fun setVerifyError(isError: Boolean, message: String? = null) {
        Logger.w("[$tag] setVerifyError($isError, $message)")
        // 여기서는 재전송 버튼을 활성화하지 않는다

        this.isError = isError
        this.message = message
        refresh()
    }

    /**
     * Sets the enabled state and the text colour together on the UI thread. The colour comes from
     * one of two theme attributes.
     */
    private fun resendActive(active: Boolean) {
        launchActivity?.let { activity ->
            activity.runOnUiThread {
                resend?.isEnabled = active

                val typedValue = TypedValue()
                // resolveRefs is true, so typedValue.resourceId names the colour resource that
                // getColor reads.
                activity.theme.resolveAttribute(
                    if (active) R.attr.hiveDeviceManagementActiveResendFontColor
                    else R.attr.hiveDeviceManagementInActiveResendFontColor,
                    typedValue, true
                )
                val color = ContextCompat.getColor(activity, typedValue.resourceId)
                resend?.setTextColor(color)
            }
        }
    }
}
