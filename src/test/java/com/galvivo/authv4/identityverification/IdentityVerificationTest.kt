package com.galvivo.authv4.identityverification

import android.content.Intent
import android.webkit.WebView
import com.galvivo.ResultAPI
import com.galvivo.authv4.gameActivity
import com.galvivo.authv4.idle
import com.galvivo.authv4.startedScreen
import com.galvivo.module.interfaces.authv4.IdentityVerification.Identity
import com.galvivo.ui.view.HiveAnimationButton
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URL
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class IdentityVerificationTest {
    @Test
    fun pageHandsBackTheIdentityAndClosingCancels() {
        // A local verification page whose link hands the result back through the SDK's scheme.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/verify") { exchange ->
                val page = """<a href="c2s://adultAuthResult?result_code=0&di_hash=d1&birymd=19900305&phone_code=82&phone_number=1012345678">Done</a>"""
                    .toByteArray()
                exchange.sendResponseHeaders(200, page.size.toLong())
                exchange.responseBody.use { it.write(page) }
            }
            start()
        }
        val url = "http://127.0.0.1:${server.address.port}/verify"
        val game = gameActivity()
        val answers = mutableListOf<Pair<ResultAPI, Identity?>>()

        IdentityVerification.show(game, url) { result, identity -> answers += result to identity }
        val screen = startedScreen().get()
        val webView = screen.findViewById<WebView>(R.id.hive_identity_verification_webview)
        // The user follows the page's link, as the web view hands it to its client.
        val link = Regex("href=\"([^\"]+)\"").find(URL(url).readText())!!.groupValues[1]
        // Nothing after this needs the network, so the server is stopped before the link is
        // handled.
        server.stop(0)
        shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, link)
        idle()
        assertEquals(true, answers[0].first.isSuccess)
        // birymd "19900305" is reported as birthday_y_m_d "1990-03-05", while di_hash and
        // phone_number pass through unchanged.
        assertEquals(listOf("d1", "1990-03-05", "1012345678"), answers[0].second!!.run { listOf(diHash, birthday_y_m_d, phoneNumber) })
        assertEquals(true, screen.isFinishing)

        IdentityVerification.show(game, url) { result, identity -> answers += result to identity }
        // The second show uses the same URL after the server is stopped. Only the close button is
        // driven here.
        startedScreen().get().findViewById<HiveAnimationButton>(R.id.hive_identity_verification_close_btn).performClick()
        idle()
        assertEquals(ResultAPI.Code.AuthV4CancelDialog, answers[1].first.code)
        // A cancel carries no identity.
        assertNull(answers[1].second)
    }

    @Test
    fun aStoreLinkOnThePageOpensAsABrowserLink() {
        val game = gameActivity()
        val answers = mutableListOf<ResultAPI>()
        // No server is started here, because the test only calls the web view client directly.
        IdentityVerification.show(game, "http://127.0.0.1/verify") { result, _ -> answers += result }
        val screen = startedScreen().get()
        val webView = screen.findViewById<WebView>(R.id.hive_identity_verification_webview)
        // The page links to its carrier's app in the store.
        shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, "intent://details?id=com.sg.talroro#Intent;scheme=market;package=com.android.vending;end")
        val opened = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals("market://details?id=com.sg.talroro", opened.dataString)
        // The started intent carries BROWSABLE as its only category.
        assertEquals(setOf(Intent.CATEGORY_BROWSABLE), opened.categories)

        screen.findViewById<HiveAnimationButton>(R.id.hive_identity_verification_close_btn).performClick()
        idle()
        assertEquals(ResultAPI.Code.AuthV4CancelDialog, answers[0].code)
    }
}
