package com.galvivo.ui.common.view

import android.content.Context
import android.view.Gravity
import android.widget.FrameLayout
import com.galvivo.core.webview.HiveWebView
import com.galvivo.core.webview.HiveWebViewClient
import com.galvivo.ui.R
import com.galvivo.ui.common.model.HiveViewData
import com.galvivo.ui.common.model.OnClosedListener
import com.galvivo.ui.view.HiveAnimationButton

/** A web page view shown by HiveUi; back goes back in its history while it can. */
interface HiveView {
    fun canGoBack(): Boolean
    fun goBack()
}

/**
 * Fills [frame] with a web view of [data]'s page and a close button at its top end that tells
 * [listener]; returns the web view.
 */
internal fun showPage(frame: FrameLayout, data: HiveViewData, listener: OnClosedListener): HiveWebView {
    val context: Context = frame.context
    val webView = HiveWebView(context).apply {
        settings.javaScriptEnabled = true
        webViewClient = HiveWebViewClient(data.schemeHandler)
        data.chromeClient?.let { webChromeClient = it }
        oauthToken = data.token
    }
    frame.addView(webView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
    val size = (40 * context.resources.displayMetrics.density).toInt()
    frame.addView(HiveAnimationButton(context).apply {
        setImageResource(R.drawable.hive_popup_close)
        setOnClickedListener(object : HiveAnimationButton.OnClickedListener {
            override fun onClick() = listener.onClosed()
        })
    }, FrameLayout.LayoutParams(size, size, Gravity.TOP or Gravity.END))

    if (data.postData.isBlank()) webView.loadUrl(data.url)
    else webView.postUrl(data.url, data.postData.toByteArray())
    return webView
}
