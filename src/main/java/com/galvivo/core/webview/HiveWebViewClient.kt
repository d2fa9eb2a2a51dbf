/*
 * Routes each navigation of a web view, through both the current and the older string-based
 * callback, to the scheme handler, whose answer decides whether the view loads the URL. Load
 * errors reach receivedErrorEvent only for the main frame, so a failed image or script inside the
 * page is not reported.
 */
package com.galvivo.core.webview

import android.net.Uri
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * Hands every URL the page opens to [schemeHandler], and a failed page load to [receivedErrorEvent].
 */
open class HiveWebViewClient(private val schemeHandler: SchemeHandler) : WebViewClient() {

    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean =
        schemeHandler.handle(view, request.url)

    @Deprecated("Deprecated in Java")
    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean =
        schemeHandler.handle(view, Uri.parse(url))

    override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
        super.onReceivedError(view, request, error)
        if (request.isForMainFrame)
            receivedErrorEvent(view, error.errorCode, error.description?.toString(), request.url.toString())
    }

    /**
     * Does nothing unless a subclass overrides it.
     */
    open fun receivedErrorEvent(view: WebView, errorCode: Int, description: String?, failingUrl: String?) {}
}
