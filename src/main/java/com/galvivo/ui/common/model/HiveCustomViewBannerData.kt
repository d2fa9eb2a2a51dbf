/*
 * Pairs a HiveCustomViewBanner appearance with the web content fields required by HiveViewData.
 * Only token and chromeClient may be null; url, postData and schemeHandler must always be given.
 */
package com.galvivo.ui.common.model

import android.webkit.WebChromeClient
import com.galvivo.core.OauthToken
import com.galvivo.core.webview.SchemeHandler
import com.galvivo.ui.common.view.HiveCustomViewBanner

data class HiveCustomViewBannerData(
    val appearance: HiveCustomViewBanner.ViewAppearance,
    override val url: String,
    override val postData: String,
    override val token: OauthToken?,
    override val schemeHandler: SchemeHandler,
    override val chromeClient: WebChromeClient?
) : HiveViewData()
