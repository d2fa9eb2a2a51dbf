/*
 * Opens several device-management screens over a game activity and checks what each shows and
 * which listener callback each button reaches. One inner Listener implements all three listener
 * interfaces and appends a short tag for each call to heard. Each test's final assertion therefore
 * checks the order of events across every screen it opened. Each screen object's show queues an
 * activity start, and startedScreen builds that activity so the test can click its views and, for
 * A4, advance the main looper's clock.
 */
package com.galvivo.authv4.devicemanagement.ui

import android.app.Activity
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.galvivo.authv4.devicemanagement.R
import com.galvivo.authv4.devicemanagement.ui.model.OnChangeMobilePhoneNo2Listener
import com.galvivo.authv4.devicemanagement.ui.model.OnErrorGuideListener
import com.galvivo.authv4.devicemanagement.ui.model.OnVerifyIdentityAuthCodeListener
import com.galvivo.authv4.gameActivity
import com.galvivo.authv4.idle
import com.galvivo.authv4.startedScreen
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DeviceManagementUiTest {
    /**
     * Shared by every screen in a test, so events from later screens are appended after earlier
     * ones.
     */
    private val heard = mutableListOf<String>()
    private fun Activity.text(id: Int) = findViewById<TextView>(id)

    private inner class Listener : OnErrorGuideListener, OnVerifyIdentityAuthCodeListener, OnChangeMobilePhoneNo2Listener {
        // An onActive without a bundle or code gives "active", because the trailing space left by
        // the empty code is trimmed.
        override fun onActive(summit: Bundle?) { heard += "active ${summit?.getString("code") ?: ""}".trim() }
        override fun onCancel() { heard += "cancel" }
        override fun onClose() { heard += "close" }
        override fun onContactCustomerSupport() { heard += "support" }
        override fun onResend() { heard += "resend" }
    }

    @Test
    fun codeScreensCountDownAndReachTheirListener() {
        val game = gameActivity()
        A4_VerifyIdentityAuthCodeUi(game, "+82 10-****-5678", false)
            .show(Listener())
        startedScreen().get().apply {
            assertEquals("+82 10-****-5678", text(R.id.hive_device_management_phone_number).text.toString())
            assertEquals(false, text(R.id.hive_device_management_btn_resend).isEnabled)
            // Advancing the looper clock by 31 s fires the countdown's posted ticks and the
            // enabling of resend.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31))
            // Resend opens 30 s into the 3 minutes.
            assertEquals("02:28", text(R.id.hive_device_management_time_limit).text.toString())
            assertEquals(true, text(R.id.hive_device_management_btn_resend).isEnabled)
            text(R.id.hive_device_management_btn_resend).performClick()
            // OK is off until a code is typed.
            assertEquals(false, text(R.id.hive_device_management_btn_active).isEnabled)
            findViewById<EditText>(R.id.hive_device_management_button_input).setText("123456")
            // Typing into the input enables OK without any looper idle in between.
            assertEquals(true, text(R.id.hive_device_management_btn_active).isEnabled)
            text(R.id.hive_device_management_btn_active).performClick()
            text(R.id.hive_device_management_contact_customer_support).performClick()
        }
        val c11 = C11_ChangeMobilePhoneNo2Ui(game, "+82 10-****-1234", true)
        c11.show(Listener())
        startedScreen().get().apply {
            // The error is set through the C11 object rather than the activity. The looper is run
            // before the message text is read.
            c11.setError(true)
            idle()
            assertEquals("The verification code is not valid.", text(R.id.hive_device_management_error_message).text.toString())
            text(R.id.hive_device_management_btn_close).performClick()
        }
        idle()
        // Order: resend, OK with the typed code, and support from A4, then close from C11.
        assertEquals(listOf("resend", "active 123456", "support", "close"), heard)
    }

    @Test
    fun guideScreensShowTheirTextsAndButtonsReachTheListener() {
        val game = gameActivity()
        A6_ErrorGuideUi(game, "3001", false).show(Listener())
        startedScreen().get().apply {
            // The code passed to A6 is shown inside square brackets.
            assertEquals("[3001]", text(R.id.hive_device_management_error_code).text.toString())
            text(R.id.hive_device_management_contact_customer_support).performClick()
            text(R.id.hive_device_management_btn_active).performClick()
        }
        A7_TimeoutGuideUi(game, "3008", true).show(Listener())
        startedScreen().get().apply {
            // On this A7 screen the support link is hidden, so only cancel is clicked.
            assertEquals(View.GONE, text(R.id.hive_device_management_contact_customer_support).visibility)
            text(R.id.hive_device_management_btn_cancel).performClick()
        }
        B5_RepeatedPhoneNumberRequestErrorGuideUi(game).show(Listener())
        // The back press on the B5 screen is what reports "close".
        startedScreen().apply { get().onBackPressed() }
        idle()
        assertEquals(listOf("support", "active", "cancel", "close"), heard)
    }
}
