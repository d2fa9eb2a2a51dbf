/*
 * Runs a screen where the user types a code for a masked phone number, with a 180-second
 * countdown, a resend button, an error line and an optional customer support link. onCreate binds
 * the views, adds a watcher that turns the OK state on and off, and starts one timer. Each tick
 * updates the clock and can unlock resend; expiry disables input and shows an error. Taps on OK,
 * resend and support are posted to the main looper and passed to the listener given to show.
 * Callers and timer ticks write fields such as isError, message and isInputAuthCodeActive, and
 * refresh then applies them to the views on the UI thread.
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
import com.galvivo.core.Logger
import com.galvivo.authv4.devicemanagement.ui.model.OnChangeMobilePhoneNo2Listener
import com.galvivo.ui.effect.setVisibleEffect

/**
 * hiddenPhoneNumberText is shown exactly as given, and hideCustomerSupport set to true removes the
 * support link from the layout.
 */
internal class C11_ChangeMobilePhoneNo2Ui(parentActivity: Activity, private val hiddenPhoneNumberText: String, private val hideCustomerSupport: Boolean) : A0_BaseDeviceManagementUi(parentActivity, R.layout.hive_device_management_c11_change_mobile_phone_no_2) {
    private var isError: Boolean = false
    private var message: String? = null
    private var countDownTimer: CountDownTimer? = null

    private var phoneNumber: TextView? = null
    private var timeLimit: TextView? = null
    private var inputText: EditText? = null
    private var resend: TextView? = null
    private var errorMessage: TextView? = null
    private var customerSupport: TextView? = null

    private var isInputAuthCodeActive = true
    private var timeTick: String = ""
    /**
     * Starts as null, so the first tick always differs from it and sets the resend button from the
     * timer.
     */
    private var resendByTimer: Boolean? = null

    init {
        // OK stays off until a code is typed.
        isActive = false
    }

    /**
     * Resolves one of two theme attributes to a colour resource. The work runs through
     * runOnUiThread because timer callbacks may also call this method. Nothing happens when
     * launchActivity is null.
     */
    private fun resendActive(isActive: Boolean) {
        launchActivity?.let { activity ->
            activity.runOnUiThread {
                resend?.isEnabled = isActive
                resend?.setTextColor(
                        ContextCompat.getColor(activity, TypedValue().run {
                            activity.theme.resolveAttribute(if (isActive) R.attr.hiveDeviceManagementActiveResendFontColor else R.attr.hiveDeviceManagementInActiveResendFontColor, this, true)
                            resourceId
                        })
                )
            }
        }
    }

    /**
     * The timer is cancelled first so that its onFinish cannot clear input or show the expiry
     * error after the screen is gone.
     */
    override fun finish() {
        countDownTimer?.cancel()
        super.finish()
    }

    /**
     * The code is read before the listener call is posted. The post makes the listener run only
     * after this refresh has hidden any earlier error.
     */
    override fun onActive() {
        val code = inputText?.text.toString()
        val extras = Bundle().apply {
            putString("code", code)
        }

        isError = false
        refresh()

        Handler(Looper.getMainLooper()).post {
            listener?.onActive(extras)
        }
    }

    fun onContactCustomerSupport() {
        Handler(Looper.getMainLooper()).post {
            (listener as? OnChangeMobilePhoneNo2Listener)?.onContactCustomerSupport()
        }
    }

    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        super.onCreate(activity, savedInstanceState)

        phoneNumber = activity.findViewById<TextView>(R.id.hive_device_management_phone_number).apply {
            text = hiddenPhoneNumberText
        }

        timeLimit = activity.findViewById<TextView>(R.id.hive_device_management_time_limit).apply {
            text = timeTick
        }

        inputText = activity.findViewById<EditText>(R.id.hive_device_management_button_input).apply {
            addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    // Empty or whitespace-only text turns OK off. Refresh runs only when the state
                    // actually flips, not on every keystroke.
                    val active = !s.isNullOrBlank()
                    if (isActive != active) {
                        isActive = active
                        refresh()
                    }
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }
            })
        }

        resend = activity.findViewById<TextView>(R.id.hive_device_management_btn_resend).apply {
            // A tap turns resend off at once. It stays off until setError(true) or expiry turns it
            // back on, or until a tick changes resendByTimer.
            setVisibleEffect(1.0f, 0.8f) {
                Logger.d("[DeviceManagement] $tag - resend()")
                resendActive(false)
                onResend()
            }
        }

        errorMessage = activity.findViewById<TextView>(R.id.hive_device_management_error_message).apply {
            visibility = View.GONE
        }

        customerSupport = activity.findViewById<TextView>(R.id.hive_device_management_contact_customer_support).apply {
            setVisibleEffect(1.0f, 0.8f) {
                Logger.d("[DeviceManagement] $tag - customerSupport")
                onContactCustomerSupport()
            }
            visibility =
                if (hideCustomerSupport) View.GONE
                else View.VISIBLE
        }

        // Only one timer is made per instance, so a later onCreate rebinds the views but does not
        // restart the countdown.
        if (countDownTimer == null) {
            countDownTimer = object : CountDownTimer(180000, 1000) {
                override fun onFinish() {
                    launchActivity?.let { launch ->
                        launch.runOnUiThread {
                            // On expiry the clock shows a fixed text in place of mm:ss, input is
                            // cleared and disabled, and setError(true) enables resend again.
                            timeTick = launch.getText(R.string.hive_device_management_122).toString()
                            timeLimit?.text = timeTick

                            inputText?.setText("")

                            isInputAuthCodeActive = false
                            resendActive(true)

                            setError(true, launch.getText(R.string.hive_device_management_147).toString())
                        }
                    }
                }

                override fun onTick(millisUntilFinished: Long) {
                    // For example, 179000 ms gives min 2 and sec 59, shown as "02:59". The first
                    // tick near 180000 ms shows "03:00".
                    val sec = (millisUntilFinished / 1000) % 60
                    val min = (millisUntilFinished / 1000) / 60

                    timeTick = "${if (min > 9) min.toString() else "0$min"}:${if (sec > 9) sec.toString() else "0$sec"}"

                    launchActivity?.runOnUiThread {
                        timeLimit?.text = timeTick
                    }

                    // Resend unlocks only after the first 30 seconds of the 180-second window,
                    // once less than 2:30 remains. For example, 149000 ms gives min 2 and sec 29,
                    // so resend is enabled; 150000 ms gives 2:30, so it stays disabled. Only a
                    // tick that changes this sets the button, so a resend tap or an error keeps
                    // its state between ticks.
                    val active = min < 2 || (min == 2L && sec < 30L)
                    if (resendByTimer != active) {
                        resendByTimer = active
                        resendActive(active)
                    }
                }
            }.apply {
                start()
            }
        }

        refresh()
    }

    fun onResend() {
        Handler(Looper.getMainLooper()).post {
            (listener as? OnChangeMobilePhoneNo2Listener)?.onResend()
        }
    }

    override fun refresh() {
        super.refresh()

        // While the screen is not showing, state changes only stay in the fields and reach the
        // views on a later refresh.
        if (isShowing) {
            launchActivity?.runOnUiThread {
                // A null message falls back to a default string, so the error line never ends up
                // with empty text.
                errorMessage?.apply { text = message ?: launchActivity?.getString(R.string.hive_device_management_120) }

                if (isError) {
                    errorMessage?.visibility = View.VISIBLE
                } else {
                    errorMessage?.visibility = View.GONE
                }

                inputText?.run {
                    isEnabled = isInputAuthCodeActive
                }
            }
        } else {
            Logger.d("[$tag] refresh, is not showing")
        }
    }

    /**
     * Unlike setVerifyError, a true error here also turns resend back on.
     */
    fun setError(isError: Boolean, message: String? = null) {
        if (isError) {
            resendActive(true)
        }
        this.isError = isError
        this.message = message
        refresh()
    }

    /**
     * The countdown restarts from 180 seconds. resendByTimer is probably still true, so the next
     * tick (more than 2:30 left) sets it false and disables resend. Resend then unlocks again 30
     * seconds later.
     */
    fun setTimerReset() {
        launchActivity?.runOnUiThread {
            // timer reset
            countDownTimer?.cancel()
            countDownTimer?.start()

            // input clear
            isInputAuthCodeActive = true
            inputText?.setText("")
            isError = false
            refresh()
        }
    }

    /**
     * Changes only the error state and message. Resend is left as it is.
     */
    fun setVerifyError(isError: Boolean, message: String? = null) {
        this.isError = isError
        this.message = message
        refresh()
    }

    /**
     * The base overload is ignored. With only a base listener, the casts in onResend and
     * onContactCustomerSupport would yield null and those taps would do nothing.
     */
    @Deprecated("Override function", ReplaceWith("show(listener: OnChangeMobilePhoneNo2Listener?)"))
    override fun show(listener: OnBaseButtonListener?) {
        // Do nothing
    }

    fun show(listener: OnChangeMobilePhoneNo2Listener?) {
        super.show(listener)
    }
}
