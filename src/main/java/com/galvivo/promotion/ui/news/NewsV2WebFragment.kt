package com.galvivo.promotion.ui.news

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.galvivo.core.webview.HiveWebView
import org.json.JSONObject

/**
 * A "webview" menu: the page at its contents' url, posted with basePostData when there is one.
 * Back goes back in the page's history, then closes the screen.
 */
class NewsV2WebFragment : NewsV2Fragment {

    private var basePostData: JSONObject? = null
    private var webView: HiveWebView? = null

    constructor() : super()

    constructor(promotion: Navigation.Menu, basePostData: JSONObject?) : super(promotion) {
        this.basePostData = basePostData
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val webView = HiveWebView(requireContext())
        initNewsWebView(webView)
        val url = promotion?.contents?.url ?: ""
        val postData = basePostData ?: NewsV2Activity.basePostData
        if (postData != null) webView.postUrl(url, postData.toString().toByteArray()) else webView.loadUrl(url)
        this.webView = webView
        return webView
    }

    override fun onBackPressed() {
        val webView = webView
        if (webView != null && webView.canGoBack()) webView.goBack() else super.onBackPressed()
    }
}
