/*
 * Shows a HiveDefaultPopupDialog built with a title, an HTML message, two buttons and a dismiss
 * listener, and checks what it displays. Each button runs its own action and also dismisses the
 * dialog, so the dismiss listener fires after every click. The same dialog is shown again between
 * clicks, so the test relies on it being reusable after a dismiss.
 */
package com.galvivo.ui.dialog

import android.app.Activity
import android.view.View
import com.galvivo.ui.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class HiveDefaultPopupDialogTest {
    @Test
    fun popupShowsAndItsButtonsAnswer() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val clicks = mutableListOf<String>()
        val dialog = HiveDefaultPopupDialog.Builder(activity)
            .setTitle("Charge")
            .setHtmlMessage("<font color=\"#828FAB\">Balance </font>12")
            .setSubButton("Cancel") { clicks += "sub" }
            .setMainButton("Charge") { clicks += "main" }
            .setDismissListener { clicks += "dismissed" }
            .create()

        dialog.show()
        assertTrue(dialog.isShowing)
        assertEquals("Charge", dialog.findViewById<android.widget.TextView>(R.id.hive_default_popup_dialog_title)!!.text.toString())
        // The HTML message is rendered as styled text, so only "Balance 12" remains without the
        // font markup.
        assertEquals("Balance 12", dialog.findViewById<android.widget.TextView>(R.id.hive_default_popup_dialog_message)!!.text.toString())
        // The close control stays hidden with this builder setup.
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.hive_default_popup_dialog_close)!!.visibility)

        dialog.findViewById<View>(R.id.hive_default_popup_dialog_sub_button)!!.performClick()
        // The dismiss callback runs through the looper, so the looper is idled before the listener
        // order is checked.
        ShadowLooper.idleMainLooper()
        assertFalse(dialog.isShowing)
        dialog.show()
        dialog.findViewById<View>(R.id.hive_default_popup_dialog_main_button)!!.performClick()
        ShadowLooper.idleMainLooper()
        // Each click's action is recorded before its dismiss, giving one "dismissed" per click.
        assertEquals(listOf("sub", "dismissed", "main", "dismissed"), clicks)
    }
}
