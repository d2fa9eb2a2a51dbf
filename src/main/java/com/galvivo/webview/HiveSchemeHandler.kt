/*
 * Routes a WebView URI first to CommonSchemeHandler, and passes it to the overridable schemeEvent
 * hook only if that handler declines it. When the URI stays unhandled and the view is a
 * HiveWebView, the view's domain may be marked as blacklisted.
 */
package com.galvivo.webview

import android.net.Uri
import android.webkit.WebView
import com.galvivo.core.Logger
import com.galvivo.core.Scheme
import com.galvivo.core.webview.HiveWebView
import com.galvivo.core.webview.SchemeHandler

open class HiveSchemeHandler : SchemeHandler {
    /**
     * Final, so subclasses change behaviour only through schemeEvent; a new CommonSchemeHandler is
     * built for each URI.
     */
    final override fun handle(view: WebView, uri: Uri): Boolean {
        val scheme = Scheme(uri)
        val commonSchemeHandler = CommonSchemeHandler(scheme, view.context)
        if (commonSchemeHandler.execute()) {
            Logger.d("[HiveSchemeHandler] common scheme handling")
            return true
        }

        Logger.d("[HiveSchemeHandler] schemeEvent : $scheme")

        val result = schemeEvent(view, scheme)

        // Unhandled: flag the view as blacklisted unless the URL's domain is whitelisted
        if (result == false && view is HiveWebView) {
            val url = uri.toString()
            view.blacklistDomain(!HiveWebView.isWhitelistDomain(url))
        }

        return result
    }

    /**
     * @return Return false then it will call [com.galvivo.core.webview.HiveWebView.blacklistDomain]
     */
    open fun schemeEvent(view: WebView, scheme: Scheme): Boolean {
        // The default handles nothing, so every non-common URI counts as unhandled and reaches the
        // blacklist check.
        return false
    }
}
