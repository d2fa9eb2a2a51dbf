package com.galvivo.promotion.ui.news

import android.app.Activity
import android.os.Bundle
import android.os.Parcelable
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import com.galvivo.core.Scheme
import com.galvivo.core.webview.HiveWebView
import org.json.JSONObject

/**
 * Base of the web views NewsV2Activity lays over its tabs. Subclasses set viewType and then call
 * initialize(), which inflates through onCreateView() and loads url (posting basePostData when
 * given). An empty url loads nothing: the page then comes back through onRestoreInstanceState.
 */
abstract class NewsV2View(
    val activity: Activity,
    val url: String,
    val basePostData: JSONObject?,
    val showBackButton: Boolean
) : FrameLayout(activity) {

    enum class ViewType(val value: String) {
        FrameView("FrameView"),
        FullScreenView("FullScreenView")
    }

    interface ButtonClickListener {
        fun onBack()
    }

    lateinit var viewType: ViewType
    var webView: HiveWebView? = null

    private var buttonClickListener: ButtonClickListener? = null

    abstract fun onCreateView()

    fun initialize() {
        onCreateView()
        webView?.let {
            initNewsWebView(it)
            if (url.isNotEmpty()) {
                if (basePostData != null) it.postUrl(url, basePostData.toString().toByteArray()) else it.loadUrl(url)
            }
        }
    }

    fun setOnButtonClickListener(l: ButtonClickListener) {
        buttonClickListener = l
    }

    /**
     * Goes back in the page's history first; on its first page the listener's onBack closes it.
     */
    fun onBackPressed() {
        val webView = webView
        if (webView != null && webView.canGoBack()) webView.goBack() else buttonClickListener?.onBack()
    }

    /**
     * Saves the page and this view's own state (a subclass's SavedState) into the activity's bundle.
     */
    fun onSaveInstanceState(outState: Bundle) {
        webView?.saveState(outState)
        outState.putParcelable(KEY_VIEW_STATE, onSaveInstanceState())
    }

    fun onRestoreInstanceState(savedInstanceState: Bundle) {
        webView?.restoreState(savedInstanceState)
        @Suppress("DEPRECATION")
        savedInstanceState.getParcelable<Parcelable>(KEY_VIEW_STATE)?.let { onRestoreInstanceState(it) }
    }

    private companion object {
        const val KEY_VIEW_STATE = "newsV2ViewState"
    }
}

/**
 * Pages of the news screen hand the SDK's schemes (any link that is not http/https) to
 * NewsV2Activity.schemeEventFunc, and report progress to promotionWebChromeClient.
 */
internal fun initNewsWebView(webView: HiveWebView) {
    webView.webViewClient = object : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
            val url = request.url.toString()
            if (url.startsWith("http://") || url.startsWith("https://")) return false
            return NewsV2Activity.isSchemeEventFuncInitialized && NewsV2Activity.schemeEventFunc(Scheme(url))
        }
    }
    NewsV2Activity.promotionWebChromeClient?.let { webView.webChromeClient = it }
}
