/*
 * Checks that a banner and a fullscreen page built by HiveUi each open in their own host activity
 * and load a local page. A back press goes back within the page while it has history and closes
 * the screen otherwise. The closed listener fires exactly once. A local HttpServer serves the
 * page, and webViewIn searches the host layout for the web view.
 */
package com.galvivo.ui.common

import android.view.View
import android.view.ViewGroup
import com.galvivo.core.webview.HiveWebView
import com.galvivo.ui.HiveUiActivity
import com.galvivo.ui.HiveUiNonClearActivity
import com.galvivo.ui.R
import com.galvivo.ui.common.model.HiveCustomViewBannerData
import com.galvivo.ui.common.model.HiveFullscreenViewData
import com.galvivo.ui.common.model.OnClosedListener
import com.galvivo.ui.common.view.HiveCustomViewBanner
import com.galvivo.webview.HiveSchemeHandler
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import androidx.startup.InitializationProvider
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
class HiveUiTest {
    @Before
    fun start() {
        Robolectric.setupContentProvider(InitializationProvider::class.java)
    }

    /**
     * This is a depth-first search: it returns the view itself if it is a HiveWebView, otherwise
     * the first match among a group's children, or null.
     */
    private fun webViewIn(view: View): HiveWebView? = view as? HiveWebView
        ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { webViewIn(group.getChildAt(it)) } }

    @Test
    fun bannerAndFullscreenPageShowGoBackAndClose() {
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            // A length of 0 makes the server send the body chunked, so the page text needs no
            // declared length.
            createContext("/page") { it.sendResponseHeaders(200, 0); it.responseBody.use { b -> b.write("<p>page</p>".toByteArray()) } }
            start()
        }
        val url = "http://127.0.0.1:${server.address.port}/page"
        val launcher = Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
        try {
            // Each pair is the view data and the activity class HiveUi is expected to start for
            // it.
            listOf(
                HiveCustomViewBannerData(HiveCustomViewBanner.ViewAppearance(300, 200), url, "", null, HiveSchemeHandler(), null)
                    to HiveUiActivity::class.java,
                HiveFullscreenViewData(url, "", null, HiveSchemeHandler(), null) to HiveUiNonClearActivity::class.java
            ).forEach { (data, host) ->
                var closed = 0
                HiveUi(launcher, data).addOnClosedListener(object : OnClosedListener {
                    override fun onClosed() { closed++ }
                }).show()
                ShadowLooper.idleMainLooper()
                val intent = shadowOf(launcher).nextStartedActivity
                assertEquals(host.name, intent.component?.className)
                val controller = Robolectric.buildActivity(host, intent).setup()
                val activity = controller.get()
                val webView = webViewIn(activity.findViewById(R.id.socialv4_layout))!!
                val page = shadowOf(webView)
                val deadline = System.currentTimeMillis() + 5000
                // The load may arrive through posted work, so the looper is idled repeatedly for
                // up to five real seconds.
                while (page.lastLoadedUrl == null && System.currentTimeMillis() < deadline) ShadowLooper.idleMainLooper()
                // startsWith lets the loaded URL carry anything appended after the page address.
                assertTrue(page.lastLoadedUrl, page.lastLoadedUrl.startsWith(url))

                // While the page reports back history, back must go back in the page once and must
                // not close the screen.
                page.setCanGoBack(true)
                activity.onBackPressedDispatcher.onBackPressed()
                assertEquals(1, page.goBackInvocations)
                assertEquals(0, closed)

                // Without history, back closes the screen. Teardown then must report closed once,
                // not once per back press.
                page.setCanGoBack(false)
                activity.onBackPressedDispatcher.onBackPressed()
                assertTrue(activity.isFinishing)
                controller.pause().stop().destroy()
                assertEquals("closed once", 1, closed)
            }
        } finally {
            // The finally block stops the server even when an assertion fails inside the loop.
            server.stop(0)
        }
    }
}
