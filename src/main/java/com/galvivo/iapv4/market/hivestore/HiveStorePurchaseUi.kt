/*
 * Shows a full-screen web page that submits a HiveStore order and reports how it ended. show
 * launches HiveUiActivity with this object as its lifecycle callbacks. onCreate then loads the
 * layout, sets up the web view and POSTs the order body to the URL. Web navigation goes through
 * the inner scheme handler: the external payment URL opens in an in-app browser, and the close
 * scheme ends the page. The webView field, set in onCreate, is shared with the back-press
 * callback, which moves back through web history before closing.
 */
package com.galvivo.iapv4.market.hivestore

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.webkit.WebSettings
import android.webkit.WebView
import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedCallback
import com.galvivo.ResultAPI
import com.galvivo.core.Scheme
import com.galvivo.core.webview.HiveWebView
import com.galvivo.core.webview.HiveWebViewClient
import com.galvivo.logger.LoggerImpl
import com.galvivo.platformhelper.InAppBrowser
import com.galvivo.platformhelper.InAppBrowserData
import com.galvivo.protocol.UrlManager
import com.galvivo.service.R
import com.galvivo.standalone.HiveLifecycle
import com.galvivo.ui.HiveUiActivity
import com.galvivo.ui.OnActivityLifecycle
import com.galvivo.ui.view.HiveAnimationButton
import com.galvivo.webview.HiveSchemeHandler

private typealias HiveStorePurchaseListener = (Boolean) -> Unit

/**
 * Full-screen purchase page hosted in HiveUiActivity. The listener gets true when the page closes
 * itself (hivesdk://ui?button=close, the order done or given up: HiveStore then asks the server),
 * false on the close button, on back with no web history, and on a destroy not caused by finish().
 */
class HiveStorePurchaseUi(
    private val activity: Activity,
    private val url: String,
    private val postData: String,
    val listener: HiveStorePurchaseListener
) : OnActivityLifecycle() {
    /**
     * Stays null if the layout has no web view; the back callback treats null as "close the page".
     */
    private var webView: HiveWebView? = null

    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        activity.setContentView(R.layout.hive_fullscreen_webview)

        // If the view is missing, this only logs and nothing is loaded, but the close button and
        // back handling below are still wired.
        activity.findViewById<HiveWebView>(R.id.hive_webview)?.also { webViewLocal ->
            webView = webViewLocal
            webViewLocal.settings.defaultTextEncodingName = Charsets.UTF_8.name()
            webViewLocal.settings.cacheMode = WebSettings.LOAD_DEFAULT
            webViewLocal.settings.javaScriptEnabled = true
            webViewLocal.webViewClient = HiveStorePurchaseWebViewClient()
            webViewLocal.oauthToken = HiveLifecycle.account.oauthToken
            // postUrl sends the JSON as a POST body; encodeToByteArray produces UTF-8 bytes, which
            // matches the encoding set above.
            webViewLocal.postUrl(url, postData.encodeToByteArray())
        } ?: LoggerImpl.w("[HiveIAP] HiveStore web view is not initialized")

        activity.findViewById<HiveAnimationButton>(R.id.hive_close_button).also { button ->
            button.setOnClickedListener(object : HiveAnimationButton.OnClickedListener {
                override fun onClick() {
                    // The listener is told before finish(). Finishing through finish() is what
                    // lets onDestroy skip a second false report.
                    listener(false)
                    activity.finish()
                }
            })
            button.actionUpEventType = HiveAnimationButton.ActionUpAnimationType.USE_OFF_ANIMATION
        }

        // The back dispatcher only exists on ComponentActivity; for other activity types no custom
        // back handling is installed.
        if (activity is ComponentActivity) {
            onBackPressed(activity)
        }
    }

    override fun onDestroy(activity: Activity) {
        // Covers destruction the page did not start itself, so a flow that ends this way still
        // gets an answer.
        if (!isCalledFinish()) {
            LoggerImpl.w("[HiveIAP] HiveStore HiveStorePurchaseUi forced destroy.")
            listener(false)
        }
    }

    /**
     * The launch intent carries only the clear-background flag; the order URL and body stay in
     * this object.
     */
    fun show() {
        HiveUiActivity.launch(
            activity, Intent().also { intent ->
                intent.putExtra("hive_ui_clear_background", true)
            }, this
        )
    }


    private inner class HiveStorePurchaseWebViewClient : HiveWebViewClient(HiveStorePurchaseSchemeHandler())

    private inner class HiveStorePurchaseSchemeHandler : HiveSchemeHandler() {
        /**
         * The server address is parsed again on every call. Example: a URL on the HiveStore server
         * host with the exact path "/payment/order/pay" matches, while the same host with
         * "/payment/order" does not.
         */
        private fun isExternalPaymentScheme(scheme: Scheme): Boolean {
            Scheme(UrlManager.HiveStore.getServer()).let {
                return scheme.host == it.host && scheme.path == "/payment/order/pay"
            }
        }

        private fun isCloseScheme(scheme: Scheme): Boolean {
            return scheme.scheme == "hivesdk" && scheme.host == "ui" && scheme.parameter["button"] == "close"
        }

        /**
         * Returning true marks the URL as handled. Unmatched URLs get whatever the base handler
         * decides.
         */
        override fun schemeEvent(view: WebView, scheme: Scheme): Boolean {
            LoggerImpl.dL("[HiveIAP] HiveStore schemeEvent scheme: $scheme")
            LoggerImpl.dR("[HiveIAP] HiveStore schemeEvent")
            when {
                isExternalPaymentScheme(scheme) -> {
                    // The purchase page stays open, and the browser result is only logged. The
                    // listener is not called here; the outcome arrives later through the close
                    // scheme or another close path.
                    InAppBrowser.show(
                        view.context,
                        InAppBrowserData(scheme.url, true, urlBarHiding = false),
                        object : InAppBrowser.InAppBrowserListener {
                            override fun onInAppBrowser(result: ResultAPI) {
                                LoggerImpl.dL("[HiveIAP] HiveStore external payment browser result: $result")
                            }
                        }
                    )
                }

                isCloseScheme(scheme) -> {
                    listener(true)
                    // The listener has already been told true. If the view's context is not an
                    // Activity, the page is simply not finished.
                    if (view.context is Activity) {
                        (view.context as Activity).finish()
                    }
                }

                else -> return super.schemeEvent(view, scheme)
            }
            return true
        }
    }

    /**
     * Tied to the activity's lifecycle and enabled from the start, so it replaces the default back
     * behaviour while the page is shown.
     */
    private fun onBackPressed(componentActivity: ComponentActivity) = componentActivity.onBackPressedDispatcher.addCallback(
        componentActivity, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                webView?.also { webViewLocal ->
                    when {
                        // Each back press undoes one page of web history; only when no history is
                        // left does it report false and close.
                        webViewLocal.canGoBack() -> webViewLocal.goBack()
                        else -> {
                            listener(false)
                            componentActivity.finish()
                        }
                    }
                } ?: run {
                    LoggerImpl.w("[HiveIAP] HiveStore web view is not initialized")
                    listener(false)
                    componentActivity.finish()
                }
            }
        }
    )

}
