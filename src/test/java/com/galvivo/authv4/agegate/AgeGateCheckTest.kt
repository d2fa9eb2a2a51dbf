/*
 * Drives the age-gate screen the way a user would, on a Robolectric device. AgeGateCheck.show asks
 * for a screen, and startedScreen builds the activity it requested. The test then clicks the
 * screen's views and reads the date and result that reach the AuthV4AgeGateListener.
 * Configuration.gameLanguage is set before each show because it decides the order of the three
 * date boxes. The second test switches the JVM default locale for its whole body and restores it
 * in finally.
 */
package com.galvivo.authv4.agegate

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.widget.TextView
import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.authv4.gameActivity
import com.galvivo.authv4.idle
import com.galvivo.authv4.startedScreen
import com.galvivo.core.Configuration
import com.galvivo.service.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class AgeGateCheckTest {
    @Test
    fun cancelDismissesAndAPickedDatePassesOnWithOk() {
        val game = gameActivity()
        Configuration.gameLanguage = "en"
        val answers = mutableListOf<Pair<ResultAPI, String?>>()
        // One listener serves both shows, so answers[0] belongs to the cancel run and answers[1]
        // to the date run.
        val listener = AuthV4.AuthV4AgeGateListener { result, date -> answers += result to date }

        AgeGateCheck.show(game, true, listener)
        startedScreen().apply {
            get().findViewById<TextView>(R.id.hive_agegate_v2_cancel_button).performClick()
            idle()
            // The first screen is destroyed before the second show. Each show queues its own
            // started intent, and the next startedScreen call takes the next one.
            destroy()
        }
        assertEquals(ResultAPI.Code.AuthUserCanceled, answers[0].first.code)
        assertNull(answers[0].second)

        AgeGateCheck.show(game, true, listener)
        val controller = startedScreen()
        val screen = controller.get()
        val boxes = listOf(R.id.hive_agegate_birth_date_first, R.id.hive_agegate_birth_date_second, R.id.hive_agegate_birth_date_third)
            .map { screen.findViewById<TextView>(it) }
        // "en" puts month, day, year.
        assertEquals(listOf("MM", "DD", "YYYY"), boxes.map { it.text.toString() })
        boxes[0].performClick()
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply {
            // DatePicker months are zero-based, so month 2 is March. This is why the boxes read
            // "MAR" and the reported date is "1990-03-05".
            updateDate(1990, 2, 5)
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        idle()
        assertEquals(listOf("MAR", "05", "1990"), boxes.map { it.text.toString() })
        screen.findViewById<TextView>(R.id.hive_agegate_v2_active_button).performClick()
        idle()
        assertEquals(true, answers[1].first.isSuccess)
        // The reported date is year-month-day even though "en" shows the month first.
        assertEquals("1990-03-05", answers[1].second)
        // OK finishes the screen as well as answering the listener.
        assertEquals(true, screen.isFinishing)
        controller.destroy()
    }

    @Test
    fun aDatePickedOnAnArabicDeviceIsShownAndReportedInLatinDigits() {
        val game = gameActivity()
        Configuration.gameLanguage = "en"
        val answers = mutableListOf<String?>()
        val deviceLocale = Locale.getDefault()
        // An Arabic default locale can format numbers with non-Latin digits, so this checks that
        // the boxes and the reported date still use 0-9.
        Locale.setDefault(Locale("ar", "EG"))
        try {
            AgeGateCheck.show(game, true, AuthV4.AuthV4AgeGateListener { _, date -> answers += date })
            val controller = startedScreen()
            val boxes = listOf(R.id.hive_agegate_birth_date_first, R.id.hive_agegate_birth_date_second, R.id.hive_agegate_birth_date_third)
                .map { controller.get().findViewById<TextView>(it) }
            boxes[0].performClick()
            (ShadowDialog.getLatestDialog() as DatePickerDialog).apply {
                updateDate(1990, 2, 5)
                getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            }
            idle()
            // The box texts are read before OK is clicked and the screen destroyed, and they are
            // asserted only afterwards.
            val shown = boxes.map { it.text.toString() }
            controller.get().findViewById<TextView>(R.id.hive_agegate_v2_active_button).performClick()
            idle()
            controller.destroy()
            assertEquals(listOf("MAR", "05", "1990"), shown)
            assertEquals(listOf("1990-03-05"), answers)
        } finally {
            // Restoring the device locale keeps later tests in the same JVM on their own default.
            Locale.setDefault(deviceLocale)
        }
    }
}
