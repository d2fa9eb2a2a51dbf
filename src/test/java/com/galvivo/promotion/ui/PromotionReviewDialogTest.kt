/*
 * Checks that PromotionReviewDialog reports each way out, with onDialogShow before each. The main
 * button reports review, the sub button next, the close text cancel, and a cancel of the dialog
 * next. The review choice also starts an ACTION_VIEW on the review's link. The same dialog object
 * is shown four times. press idles the main looper after show and after the choice, so listener
 * calls land before the next round.
 */
package com.galvivo.promotion.ui

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.galvivo.core.HiveCoreInitializer
import com.galvivo.promotion.ui.model.Review
import com.galvivo.ui.R
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class PromotionReviewDialogTest {
    @Before
    fun start() {
        // Run for each test's application: androidx.startup runs an initializer once per process.
        HiveCoreInitializer().create(RuntimeEnvironment.getApplication())
    }

    @Test
    fun reviewDialogReportsEachChoice() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val heard = mutableListOf<String>()
        // The last Review value is the link opened on review; No is the text the close choice is
        // expected to show.
        val dialog = PromotionReviewDialog(activity, Review("Enjoying it?", "Rate us", "No", "Later", "Rate", "market://details?id=com.sg.talroro"),
            object : PromotionReviewDialog.PromotionReviewDialogListener {
                override fun onReview() { heard += "review" }
                override fun onCancel() { heard += "cancel" }
                override fun onNext() { heard += "next" }
                override fun onDialogShow() { heard += "show" }
            })

        // Shows the dialog again and idles so it appears. Then it takes the latest dialog and
        // clicks the given view, or cancels the dialog when id is null, and idles so the listener
        // runs.
        fun press(id: Int?) {
            dialog.show()
            ShadowLooper.idleMainLooper()
            val shown = ShadowDialog.getLatestDialog()
            if (id == R.id.hive_default_popup_dialog_close_text) {
                // The close choice shows the caller's text, not an unlabelled image.
                assertEquals("No", shown.findViewById<TextView>(id).text.toString())
                assertEquals(View.GONE, shown.findViewById<View>(R.id.hive_default_popup_dialog_close).visibility)
            }
            if (id == null) shown.cancel() else shown.findViewById<View>(id).performClick()
            ShadowLooper.idleMainLooper()
        }
        press(R.id.hive_default_popup_dialog_main_button)
        press(R.id.hive_default_popup_dialog_sub_button)
        press(R.id.hive_default_popup_dialog_close_text)
        press(null) // back or a touch outside
        // Four rounds give show plus one choice each: main gives review, sub gives next, close
        // text gives cancel, and cancel gives next.
        assertEquals(listOf("show", "review", "show", "next", "show", "cancel", "show", "next"), heard)
        // The first activity started on this activity is the one from the review choice.
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("market://details?id=com.sg.talroro", opened.dataString)
    }
}
