/*
 * Shows a page in a web view inside HiveUiActivity. show hands a BrowserLifecycle to the activity,
 * and that lifecycle builds the view in onCreate and handles back. On a destroy that is not a
 * recreation, it frees the web view and reports to the listener.
 */
package com.galvivo.platformhelper

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import android.widget.TextView
import com.galvivo.ResultAPI
import com.galvivo.core.Logger
import com.galvivo.core.startActivityCatching
import com.galvivo.ui.HiveUiActivity
import com.galvivo.ui.OnActivityLifecycle
import com.galvivo.ui.R
import com.galvivo.ui.view.HiveAnimationButton

/**
 * The in-app browser: a web view inside HiveUiActivity under a bar with a close button and the
 * page's address. Back goes back in the page's history, else closes. The listener hears
 * onInAppBrowser once, when the browser has closed.
 */
object InAppBrowser {
    interface InAppBrowserListener {
        fun onInAppBrowser(result: ResultAPI)
    }

    /**
     * Asks HiveUiActivity to keep its background uncleared, and hands it the data and listener
     * inside a BrowserLifecycle.
     */
    fun show(context: Context, data: InAppBrowserData, listener: InAppBrowserListener) {
        Logger.d("[InAppBrowser] show $data")
        val intent = Intent().putExtra(HiveUiActivity.IS_HIVE_UI_NOT_CLEAR_BACKGROUND, true)
        HiveUiActivity.launch(context, intent, BrowserLifecycle(data, listener))
    }

    private class BrowserLifecycle(
        private val data: InAppBrowserData,
        private val listener: InAppBrowserListener
    ) : OnActivityLifecycle() {
        private var activity: Activity? = null
        private var webView: WebView? = null

        override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
            this.activity = activity
            // 40 dp in pixels, for example 110 at density 2.75; it sizes the square close button.
            val size = (40 * activity.resources.displayMetrics.density).toInt()
            val address = TextView(activity).apply {
                text = data.url
                setTextColor(Color.WHITE)
                setSingleLine()
                ellipsize = TextUtils.TruncateAt.END
            }
            val bar = LinearLayout(activity).apply {
                gravity = Gravity.CENTER_VERTICAL
                // A null or unparseable colour makes parseColor throw, and the bar then falls back
                // to dark gray.
                setBackgroundColor(runCatching { Color.parseColor(data.navigationColor) }.getOrDefault(Color.DKGRAY))
                addView(HiveAnimationButton(activity).apply {
                    setImageResource(R.drawable.hive_popup_close)
                    setOnClickedListener(object : HiveAnimationButton.OnClickedListener {
                        override fun onClick() = activity.finish()
                    })
                }, LinearLayout.LayoutParams(size, size))
                // Width 0 with weight 1 lets the address take the space left beside the button.
                addView(address, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
            }
            val view = WebView(activity).apply {
                settings.javaScriptEnabled = true
                settings.domStorageEnabled = true
                webViewClient = object : WebViewClient() {
                    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                        val uri = request.url
                        // Returning false lets the web view load the link itself: every link when
                        // auto redirect is off, and otherwise only http and https. Any other
                        // scheme is sent to an outside app and consumed.
                        if (!data.autoRedirectToExternalBrowser || uri.scheme == "http" || uri.scheme == "https") return false
                        activity.startActivityCatching(Intent(Intent.ACTION_VIEW, uri))
                        return true
                    }

                    override fun onPageFinished(view: WebView, url: String) {
                        // Shows the address actually loaded, which can differ from data.url after
                        // redirects.
                        address.text = url
                    }
                }
                if (data.urlBarHiding)
                    // Scrolling down, with y growing, hides the bar; scrolling up shows it again.
                    setOnScrollChangeListener { _, _, y, _, oldY -> bar.visibility = if (y > oldY) View.GONE else View.VISIBLE }
                loadUrl(data.url)
            }
            webView = view
            activity.setContentView(LinearLayout(activity).apply {
                orientation = LinearLayout.VERTICAL
                addView(bar, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                // Height 0 with weight 1 fills the space below the bar.
                addView(view, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
            })
        }

        override fun onBackPressed(): Boolean {
            val view = webView
            // Always reports the back press as handled: it goes back in the page history, and
            // closes the activity only when there is none.
            if (view != null && view.canGoBack()) view.goBack() else activity?.finish()
            return true
        }

        override fun onDestroy(activity: Activity) {
            webView?.destroy()
            // Reports only when isRecreated is false, so a recreated activity does not count as
            // the browser closing.
            if (!isRecreated) listener.onInAppBrowser(ResultAPI())
        }
    }
}
