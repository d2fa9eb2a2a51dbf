package com.galvivo.core.webview

import android.net.Uri
import android.webkit.WebView

/** Acts on a URL a web view is about to open; true means handled, so the view does not load it. */
interface SchemeHandler {
    fun handle(view: WebView, uri: Uri): Boolean
}
