/*
 * Handles WebView URIs whose scheme is hiveclient by dispatching on the host to one of the
 * CommonScheme actions. execute is the entry point. It claims every hiveclient URI, even one with
 * an unknown host, and declines other schemes so the caller can handle them. gobrowser and
 * inappbrowser read a percent-encoded url parameter and decode it as UTF-8. gobrowser opens the
 * result through a VIEW intent and inappbrowser opens it in the in-app browser; the other actions
 * only log. Each step catches and logs its own errors instead of throwing them.
 */
package com.galvivo.webview

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.galvivo.core.Logger
import com.galvivo.core.Scheme
import com.galvivo.core.startActivityCatching
import com.galvivo.platformhelper.InAppBrowser
import com.galvivo.platformhelper.InAppBrowserData
import java.net.URLDecoder
import kotlin.text.Charsets

class CommonSchemeHandler(val scheme: Scheme, val context: Context) : CommonScheme {

    /**
     * @return True. Found common scheme, then it can not be handled by [schemeEvent].
     *         Only inner logic like [getpicture] and [gobrowser]...
     */
    fun execute(): Boolean {
        // Any exception, including a null scheme or host, yields false, so a malformed URI falls
        // through to the caller's own handling.
        return try {
            val scheme = this.scheme.scheme ?: throw IllegalStateException("scheme is null.")
            val host = this.scheme.host ?: throw IllegalStateException("host is null.")
            when (scheme) {
                COMMON_SCHEME -> {
                    when (host) {
                        "getpicture" -> {
                            getpicture()
                            true
                        }

                        "gobrowser" -> {
                            gobrowser()
                            true
                        }

                        "sharesns" -> {
                            sharesns()
                            true
                        }

                        "inappbrowser" -> {
                            inappbrowser()
                            true
                        }

                        "sendsms" -> {
                            sendsms()
                            true
                        }

                        else -> {
                            Logger.d("[SchemeController] This host($host) is not supported.")
                            // Unknown hosts still return true, so a hiveclient URI never reaches
                            // schemeEvent.
                            true
                        }
                    }
                }
                else -> {
                    false
                }
            }
        } catch (e: Exception) {
            Logger.w("[SchemeController] execute() Exception.\nMessage: ${e.message}")
            false
        }
    }

    override fun getpicture() {
        Logger.d("[SchemeController] getpicture(). This is not yet supported.")
    }

    override fun gobrowser() {
        Logger.d("[SchemeController] gobrowser().")
        try {
            val url = this.scheme.parameter["url"]
                ?: throw IllegalStateException("url is null.")

            // Decoding turns escapes into characters and '+' into a space, e.g. "a%2Fb+c" → "a/b
            // c"; a malformed escape throws and is logged below.
            val decodedUrl = URLDecoder.decode(url, Charsets.UTF_8.name())

            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(decodedUrl)
            context.startActivityCatching(intent)
        } catch (e: Exception) {
            Logger.w("[SchemeController] gobrowser()\nException: ${e.message}")
        }
    }

    override fun inappbrowser() {
        Logger.d("[SchemeController] inappbrowser().")

        // A missing or undecodable url ends the method early, so no browser is shown.
        val decodedUrl: String = try {
            val url = this.scheme.parameter["url"]
                ?: throw IllegalStateException("url is null.")
            URLDecoder.decode(url, Charsets.UTF_8.name())
        } catch (e: Exception) {
            Logger.w("[SchemeController] inappbrowser() decodedUrl parse\nException: ${e.message}")

            return
        }

        // The navigation colour is optional: an absent or undecodable value becomes null and the
        // browser still opens.
        val decodedColor: String? = try {
            this.scheme.parameter["navigation_color"]?.let {
                URLDecoder.decode(it, Charsets.UTF_8.name())
            }
        } catch (e: Exception) {
            Logger.w("[SchemeController] inappbrowser() decodedColor parse\nException: ${e.message}")
            null
        }

        val data = InAppBrowserData(
            decodedUrl,
            true,
            decodedColor
        )

        // Each call passes a new InAppBrowserCallback.
        InAppBrowser.show(context, data, InAppBrowserCallback())
    }

    override fun sendsms() {
        Logger.d("[SchemeController] sendsms(). This is not yet supported.")
    }

    override fun sharesns() {
        Logger.d("[SchemeController] sharesns(). This is not yet supported.")
    }

    companion object {
        /**
         * execute treats only URIs with exactly this scheme string as common schemes.
         */
        private const val COMMON_SCHEME = "hiveclient"
    }
}
