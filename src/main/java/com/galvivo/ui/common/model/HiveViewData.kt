package com.galvivo.ui.common.model

import android.webkit.WebChromeClient
import com.galvivo.core.OauthToken
import com.galvivo.core.webview.SchemeHandler

/**
 * What a HiveView shows: the page at [url] (posted with [postData] when that is not blank), the
 * token its web view sends, the handler of the URLs the page opens, and an optional chrome client.
 */
abstract class HiveViewData {
    abstract val url: String
    abstract val postData: String
    abstract val token: OauthToken?
    abstract val schemeHandler: SchemeHandler
    abstract val chromeClient: WebChromeClient?
}
