package com.galvivo.promotion.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Bitmap
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ProgressBar
import com.galvivo.core.webview.HiveWebView
import com.galvivo.ui.Util

/**
 * A promotion's page (url) with its sizes: typeWebView and pid go back with the force ("don't show
 * again") button; the image sizes give the banner's aspect ratio per orientation.
 */
class WebViewInfo(
    val url: String,
    val typeWebView: String,
    val pid: Int,
    val portImageWidth: Int = 0,
    val portImageHeight: Int = 0,
    val landImageWidth: Int = 0,
    val landImageHeight: Int = 0
)

/**
 * Base of the promotion views. Each constructor stores what it is given and then calls
 * onCreateView(url), where the kind inflates its layout and calls showWebView, or hands the url
 * on. The kind reports its close and force buttons through buttonClickedListener.
 */
@SuppressLint("ViewConstructor")
abstract class PromotionView : FrameLayout {

    interface ButtonClickedListener {
        fun onForce(typeWebView: String, pid: Int)
        fun onClose()
    }

    protected val mActivity: Activity
    protected lateinit var mWebViewInfo: WebViewInfo
    protected lateinit var mRoot: PromotionView
    protected var mUrl: String? = null
    protected lateinit var mWebView: HiveWebView
    protected var mShowAlways: String? = null
    private var mOrientation: String? = null
    private var mUseCutout = true

    var buttonClickedListener: ButtonClickedListener? = null
    var promotion_view_spinner: ProgressBar? = null
    var promotion_view_full_loadingbar: ProgressBar? = null

    constructor(activity: Activity, webViewInfo: WebViewInfo, showAlways: String) : super(activity) {
        mActivity = activity
        mWebViewInfo = webViewInfo
        mShowAlways = showAlways
        onCreateView(webViewInfo.url)
    }

    constructor(activity: Activity, url: String) : super(activity) {
        mActivity = activity
        mUrl = url
        onCreateView(url)
    }

    constructor(activity: Activity, url: String, orientation: String) : super(activity) {
        mActivity = activity
        mUrl = url
        mOrientation = orientation
        onCreateView(url)
    }

    constructor(activity: Activity, url: String, useCutout: Boolean) : super(activity) {
        mActivity = activity
        mUrl = url
        mUseCutout = useCutout
        onCreateView(url)
    }

    abstract fun onCreateView(url: String)

    abstract fun onCreateWebView(): HiveWebView

    /**
     * The orientation the page asks for ("PORTRAIT", "LANDSCAPE" or "BOTH"); null when none was given.
     */
    fun getDisplayOrientation(): String? = mOrientation

    /**
     * Takes the kind's web view and loads url in it, the spinner shown until the page has loaded
     * and the loading bar following its progress.
     */
    open fun showWebView(url: String) {
        mWebView = onCreateWebView()
        mWebView.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                promotion_view_spinner?.visibility = View.VISIBLE
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                promotion_view_spinner?.visibility = View.GONE
                promotion_view_full_loadingbar?.visibility = View.GONE
            }
        }
        mWebView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                promotion_view_full_loadingbar?.progress = newProgress
            }
        }
        mWebView.loadUrl(url)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Without the cutout the page keeps clear of the notch.
        if (!mUseCutout) {
            Util.setDisplayCutoutNever(this)
            Util.setOnDisplayCutoutNever(this)
        }
    }
}
