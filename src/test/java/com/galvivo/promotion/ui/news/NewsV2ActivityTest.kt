/*
 * Drives NewsV2Activity through static state set in openNews: a recent activity, three navigation
 * menus, banners for menu 3, and a listener that records banner and close calls. The tests open on
 * the asked tab, switch tabs, and open and pop frame overlays with back. They also follow a scheme
 * link to the in-app UI, show the offerwall twice, close, and rotate to landscape. Each test calls
 * openNews, which sets this shared state anew before building the activity, so nothing carries
 * over from the last test.
 */
package com.galvivo.promotion.ui.news

import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.galvivo.HiveActivity
import com.galvivo.core.HiveCoreInitializer
import com.galvivo.core.Scheme
import com.galvivo.promotion.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class NewsV2ActivityTest {
    @Before
    fun start() {
        // Run for each test's application: androidx.startup runs an initializer once per process.
        HiveCoreInitializer().create(RuntimeEnvironment.getApplication())
    }

    private val heard = mutableListOf<String>()

    /**
     * Sets the shared state first, then builds the activity from an intent. The Data passed holds
     * event, the key of menu 3, and the first fragment shown is that menu's banners.
     */
    private fun openNews(): ActivityController<NewsV2Activity> {
        HiveActivity.recentActivity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // The offerwall menu has no fragment, so tab and fragment indices differ after it.
        NewsV2Activity.navigation = Navigation(listOf(
            Navigation.Menu(1, "Notice", "fixed_notice", Navigation.Contents("webview", "notice", "http://127.0.0.1/notice")),
            Navigation.Menu(2, "Offerwall", "fixed_offerwall", Navigation.Contents("native", "offerwall")),
            Navigation.Menu(3, "Event", "event", Navigation.Contents("native", "banner"))))
        // Banners are keyed by menu id 3. The one banner has pid 30, reported as banner 30 when
        // clicked.
        NewsV2Activity.bannerLists[3] = BannerList(listOf(BannerList.Banner(30)))
        NewsV2Activity.buttonClickedListener = object : NewsV2Activity.ButtonClickedListener {
            override fun onBanner(banner: BannerList.Banner) { heard += "banner ${banner.pid}" }
            override fun onClose() { heard += "close" }
        }
        // The Data is nested in a Bundle under data, and that Bundle goes into the intent under
        // bundle.
        val data = Bundle().apply { putParcelable("data", NewsV2Activity.Data(false, "news", "event", true)) }
        val intent = Intent(HiveActivity.recentActivity, NewsV2Activity::class.java).putExtra("bundle", data)
        return Robolectric.buildActivity(NewsV2Activity::class.java, intent).setup()
    }

    @Test
    fun newsOpensOnTheAskedTabSwitchesTabsAndCloses() {
        val controller = openNews()
        val activity = controller.get()
        // Exactly one fragment is visible at a time; single fails if none or more than one is.
        fun shown() = activity.supportFragmentManager.fragments.single { !it.isHidden }

        // The banner fragment's root holds a group whose first child is the one banner, so
        // clicking it records banner 30.
        val banners = shown() as NewsV2BannerFragment
        ((banners.view as ViewGroup).getChildAt(0) as ViewGroup).getChildAt(0).performClick()
        val tabs = activity.findViewById<RecyclerView>(R.id.tabList)
        // Tab position 0 is the notice menu, whose contents are a web page, so its fragment is the
        // web one.
        tabs.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(shown() is NewsV2WebFragment)

        activity.addView("frame", "http://127.0.0.1/frame")
        val frames = activity.findViewById<FrameLayout>(R.id.frameLayout_frameLayout)
        assertTrue(frames.getChildAt(0) is NewsV2FrameView)
        // With a frame overlay open, back removes the overlay rather than leaving the activity.
        activity.onBackPressedDispatcher.onBackPressed()
        assertEquals(0, frames.childCount)
        // A promotion scheme of type inappbrowser, with its URL percent-encoded, starts one of the
        // SDK's HiveUi activities.
        activity.addView(Scheme("hive://promotion?type=inappbrowser&url=http%3A%2F%2F127.0.0.1%2Flink"))
        ShadowLooper.idleMainLooper()
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.component!!.className.startsWith("com.galvivo.ui.HiveUi"))

        assertTrue(activity.showOfferwall())
        assertTrue(activity.showOfferwall())
        // Both calls return true, but the tabs keep a single item decoration, so a repeat call
        // does not add another.
        assertEquals(1, tabs.itemDecorationCount)

        activity.findViewById<android.view.View>(R.id.frame_close_btn).performClick()
        assertTrue(activity.isFinishing)
        controller.pause().stop().destroy()
        // The close button finishes the activity, and taking it through destroy reports close once
        // after the earlier banner. isShow is false afterwards.
        assertEquals(listOf("banner 30", "close"), heard)
        assertFalse(NewsV2Activity.isShow())
    }

    @Test
    fun backClosesAnOverlayAfterAnEarlierBackWentToTheTab() {
        val activity = openNews().get()
        activity.findViewById<RecyclerView>(R.id.tabList).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        ShadowLooper.idleMainLooper()
        // The notice page follows a link; back returns to its first page.
        val page = activity.supportFragmentManager.fragments.single { !it.isHidden }.view as WebView
        // Two history entries let the web page go back, so back steps within the page instead of
        // finishing.
        shadowOf(page).pushEntryToHistory("http://127.0.0.1/notice")
        shadowOf(page).pushEntryToHistory("http://127.0.0.1/notice/2")
        activity.onBackPressedDispatcher.onBackPressed()
        assertFalse(activity.isFinishing)

        activity.addView("frame", "http://127.0.0.1/frame")
        // Back still removes an overlay opened after the earlier back went to the page.
        activity.onBackPressedDispatcher.onBackPressed()
        assertEquals(0, activity.findViewById<FrameLayout>(R.id.frameLayout_frameLayout).childCount)
        assertFalse(activity.isFinishing)
    }

    @Test
    fun rotatedToLandscapeTheNewsStaysOpenWithEachTabDownTheSide() {
        val controller = openNews()
        // +land adds landscape to the current qualifiers before the configuration change.
        RuntimeEnvironment.setQualifiers("+land")
        // The screen is recreated; Robolectric attaches the new window on visible().
        controller.configurationChange().visible()
        ShadowLooper.idleMainLooper()
        val tabs = controller.get().findViewById<RecyclerView>(R.id.tabList)
        // All three menus have a tab view laid out in landscape.
        assertEquals(3, tabs.childCount)
        // Recreation reports neither banner nor close, and the news still counts as shown.
        assertEquals(emptyList<String>(), heard)
        assertTrue(NewsV2Activity.isShow())
    }
}
