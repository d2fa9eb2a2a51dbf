/*
 * Holds the same HiveViewData web content fields as the banner data, but with no appearance. Only
 * token and chromeClient are nullable.
 */
package com.galvivo.ui.common.model

import android.webkit.WebChromeClient
import com.galvivo.core.OauthToken
import com.galvivo.core.webview.SchemeHandler

data class HiveFullscreenViewData(
    override val url: String,
    override val postData: String,
    override val token: OauthToken?,
    override val schemeHandler: SchemeHandler,
    override val chromeClient: WebChromeClient?
) : HiveViewData()
