/*
 * Checks the Lebi store dialogs on a plain activity. The charge dialog shows its title and the
 * given balance, and reports the main button as charge and the sub button as cancel. The purchase
 * error dialog labels its button OK, calls its callback on a click, and closes. Dialog display and
 * button handling run through the main looper, so each step idles it before reading a dialog and
 * after a click.
 */
package com.galvivo.iapv4.lebi

import android.app.Dialog
import android.os.Looper
import android.widget.TextView
import androidx.startup.InitializationProvider
import com.galvivo.ui.R
import android.app.Activity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class LebiDialogsTest {
    /**
     * Runs the manifest's initializers in the field initializer, before the activity is built, so
     * each test's activity exists after them.
     */
    private val activity = Robolectric.setupContentProvider(InitializationProvider::class.java)
        .let { Robolectric.buildActivity(Activity::class.java).setup().get() }

    /**
     * Lets queued main-thread work run, then returns the newest dialog after asserting it is
     * showing.
     */
    private fun shown(): Dialog {
        shadowOf(Looper.getMainLooper()).idle()
        return ShadowDialog.getLatestDialog().also { assertTrue(it.isShowing) }
    }

    private fun Dialog.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun chargeDialogShowsTheBalanceAndAnswersChargeOrCancel() {
        val answers = mutableListOf<String>()
        val listener = object : LebiStoreChargeDialog.LebiChargeListener {
            override fun onCharge() { answers.add("charge") }
            override fun onCancel() { answers.add("cancel") }
        }
        LebiStoreChargeDialog(activity, 120, listener).show()
        shown().apply {
            assertEquals("Charge Lebi", text(R.id.hive_default_popup_dialog_title))
            assertTrue(text(R.id.hive_default_popup_dialog_message).endsWith("balance: 120"))
            findViewById<TextView>(R.id.hive_default_popup_dialog_main_button).performClick()
        }
        // Idles after the click so the charge answer is recorded before the next dialog is shown.
        shadowOf(Looper.getMainLooper()).idle()
        // A new dialog with the same listener covers the cancel path, so answers ends as charge
        // then cancel.
        LebiStoreChargeDialog(activity, 120, listener).show()
        shown().findViewById<TextView>(R.id.hive_default_popup_dialog_sub_button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("charge", "cancel"), answers)
    }

    @Test
    fun purchaseErrorDialogAnswersItsButton() {
        var answered = false
        LebiStorePurchaseErrorDialog(activity) { answered = true }.show()
        val dialog = shown()
        assertEquals("OK", dialog.text(R.id.hive_default_popup_dialog_main_button))
        dialog.findViewById<TextView>(R.id.hive_default_popup_dialog_main_button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(answered)
        assertFalse(dialog.isShowing)
    }
}
