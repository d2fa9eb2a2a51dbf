/*
 * Checks the promotion views against one ButtonClickedListener that records each call in heard.
 * The banner keeps the size ratio from its WebViewInfo and shows the period text for its count,
 * and a force tap reports type and pid. The fullscreen close reports close. The browser kinds hand
 * the URL to an outside or in-app browser activity and report close once it is done. Taps are sent
 * as raw touch events, followed by a main looper idle so posted work runs.
 */
package com.galvivo.promotion.ui

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import com.galvivo.core.HiveCoreInitializer
import com.galvivo.HiveActivity
import com.galvivo.promotion.R
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PromotionViewTest {
    @Before
    fun start() {
        // Run for each test's application: androidx.startup runs an initializer once per process.
        HiveCoreInitializer().create(RuntimeEnvironment.getApplication())
    }

    private val heard = mutableListOf<String>()
    /**
     * Each callback appends one entry, so heard shows both the order and the count of calls.
     */
    private val listener = object : PromotionView.ButtonClickedListener {
        override fun onForce(typeWebView: String, pid: Int) { heard += "force $typeWebView $pid" }
        override fun onClose() { heard += "close" }
    }

    /**
     * Sends a down then an up at point (1, 1) with the same time stamp, then idles so handlers
     * posted to the looper run.
     */
    private fun tap(view: View) {
        val now = SystemClock.uptimeMillis()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 1f, 1f, 0))
        }
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun bannerAndFullscreenShowThePageAndClose() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // The 640 by 200 sizes give the 640:200 ratio checked below, and the type banner and pid 7
        // come back in the force call.
        val info = WebViewInfo("http://127.0.0.1/banner", "banner", 7, 640, 200, 640, 200)
        // The count 3 is expected to select the string resource whose name ends in period_3.
        val banner = PromotionViewBanner(activity, info, "N", 3)
        banner.buttonClickedListener = listener
        activity.setContentView(banner)
        ShadowLooper.idleMainLooper()

        val top = banner.findViewById<View>(R.id.promotion_view_banner_child_layout_top)
        assertEquals("640:200", (top.layoutParams as ConstraintLayout.LayoutParams).dimensionRatio)
        assertEquals(activity.getString(R.string.hive_promotion_style_banner_dont_show_again_period_3),
            banner.findViewById<TextView>(R.id.promotion_view_banner_force_textview).text.toString())
        tap(banner.findViewById(R.id.promotion_view_banner_force_layout))
        tap(banner.findViewById(R.id.promotion_view_banner_close_btn)) // the listener is gone after force
        assertEquals(listOf("force banner 7", "close"), heard)

        val full = PromotionViewFullscreen(activity, "http://127.0.0.1/full", "PORTRAIT")
        full.buttonClickedListener = listener
        activity.setContentView(full)
        ShadowLooper.idleMainLooper()
        tap(full.findViewById(R.id.iv_promotion_view_full_close_button))
        // heard is shared across both views, so the fullscreen close adds a second close after the
        // banner's entries.
        assertEquals(listOf("force banner 7", "close", "close"), heard)
    }

    @Test
    fun browserKindsHandTheUrlOnAndReportClosed() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // recentActivity is set to the test's activity, and the outside browser's intent is then
        // read from that activity's shadow.
        HiveActivity.recentActivity = activity
        PromotionViewExternalBrowser(activity, "http://127.0.0.1/external").buttonClickedListener = listener
        val external = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to "http://127.0.0.1/external", external.action to external.dataString)
        // Moves the looper clock forward 500 ms; the close is expected only after this.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertEquals(listOf("close"), heard)

        PromotionViewInAppBrowser(activity, "http://127.0.0.1/inapp").buttonClickedListener = listener
        ShadowLooper.idleMainLooper()
        // The in-app browser is started through the application, not the activity, so the
        // application's shadow holds its intent.
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        val browser = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup()
        // Finishing and then driving the browser to destroy is what produces the second close.
        browser.get().finish()
        browser.pause().stop().destroy()
        assertEquals(listOf("close", "close"), heard)
    }
}
