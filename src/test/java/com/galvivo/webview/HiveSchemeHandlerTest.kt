/*
 * Tests HiveSchemeHandler as a HiveWebViewClient sees it, plus the in-app browser it opens. A
 * plain https link is left to the web view. A hiveclient link with an encoded url is taken over
 * and opens HiveUiNonClearActivity on that page. startedBrowser finds the started screen and pulls
 * its web view out by child position. Two more tests check a whitelisted page's web settings and
 * that the in-app browser reports once, when its screen is destroyed.
 */
package com.galvivo.webview

import android.app.Activity
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import com.galvivo.ResultAPI
import com.galvivo.core.Configuration
import com.galvivo.core.webview.HiveWebView
import com.galvivo.core.webview.HiveWebViewClient
import com.galvivo.platformhelper.InAppBrowser
import com.galvivo.platformhelper.InAppBrowserData
import com.galvivo.ui.HiveUiNonClearActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import androidx.startup.InitializationProvider
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper
import java.net.URLEncoder

@RunWith(RobolectricTestRunner::class)
class HiveSchemeHandlerTest {
    @Before
    fun start() {
        Robolectric.setupContentProvider(InitializationProvider::class.java)
    }

    private val page = "https://www.example.com/notice?id=7"

    /** Starts the screen the launcher asked for and returns it with its browser's web view. */
    private fun startedBrowser(launcher: Activity): Pair<ActivityController<HiveUiNonClearActivity>, WebView> {
        // The screen's start is posted to the main looper, so it must be idled before the intent
        // can be read.
        ShadowLooper.idleMainLooper()
        val intent = shadowOf(launcher).nextStartedActivity
        assertEquals(HiveUiNonClearActivity::class.java.name, intent.component?.className)
        val controller = Robolectric.buildActivity(HiveUiNonClearActivity::class.java, intent).setup()
        val content = controller.get().findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup
        // This relies on the layout shape: the content's first child is a group whose second child
        // is the browser's web view.
        return controller to content.getChildAt(1) as WebView
    }

    @Test
    fun sdkSchemeLinkReachesItsHandlerAndOpensTheInAppBrowser() {
        val launcher = Robolectric.buildActivity(Activity::class.java).setup().get()
        val view = HiveWebView(launcher)
        val client = HiveWebViewClient(HiveSchemeHandler())

        @Suppress("DEPRECATION")
        assertFalse("a plain page loads in the view", client.shouldOverrideUrlLoading(view, page))
        @Suppress("DEPRECATION")
        assertTrue(client.shouldOverrideUrlLoading(view, "hiveclient://inappbrowser?url=" + URLEncoder.encode(page, "UTF-8")))

        val (browser, webView) = startedBrowser(launcher)
        assertEquals(page, shadowOf(webView).lastLoadedUrl)
        browser.get().onBackPressedDispatcher.onBackPressed()
        assertTrue(browser.get().isFinishing)
    }

    @Test
    fun whitelistedPageRunsScriptsButLoadsNoPlainResources() {
        val view = HiveWebView(Robolectric.buildActivity(Activity::class.java).setup().get())
        Configuration.whiteListDomains = "[{\"protocol\":\"https\",\"domain\":\"example.com\"}]"
        try {
            view.loadUrl(page)
            assertTrue(view.settings.javaScriptEnabled)
            assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, view.settings.mixedContentMode)
        } finally {
            // whiteListDomains is static configuration, so it is cleared in finally to keep it out
            // of other tests.
            Configuration.whiteListDomains = null
        }
    }

    @Test
    fun inAppBrowserReportsWhenClosed() {
        val launcher = Robolectric.buildActivity(Activity::class.java).setup().get()
        val results = mutableListOf<ResultAPI>()
        InAppBrowser.show(launcher, InAppBrowserData(page, true), object : InAppBrowser.InAppBrowserListener {
            override fun onInAppBrowser(result: ResultAPI) { results += result }
        })
        val controller = startedBrowser(launcher).first
        controller.get().finish()
        // finish() alone produces no report.
        assertEquals(0, results.size)
        controller.pause().stop().destroy()
        // Destroying the screen produces exactly one successful report.
        assertEquals(1, results.size)
        assertTrue(results[0].isSuccess)
    }
}
