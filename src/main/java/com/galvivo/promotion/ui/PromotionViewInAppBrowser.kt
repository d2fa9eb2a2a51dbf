/*
 * Shows the promotion URL in the platform in-app browser rather than inside this view.
 * onCreateView hands the URL to InAppBrowser and closes the promotion once the browser reports
 * back, while onCreateWebView only supplies a detached web view from the init context.
 */
package com.galvivo.promotion.ui

import android.app.Activity
import com.galvivo.ResultAPI
import com.galvivo.core.HiveCoreInitializer
import com.galvivo.core.Logger
import com.galvivo.core.webview.HiveWebView
import com.galvivo.platformhelper.InAppBrowser
import com.galvivo.platformhelper.InAppBrowserData

class PromotionViewInAppBrowser(
    activity: Activity,
    url: String,
) : PromotionView(activity, url) {

    override fun onCreateView(url: String) {
        Logger.d("[PromotionViewInAppBrowser] onCreateView = $url")
        val data = InAppBrowserData(url, true)
        InAppBrowser.show(
            HiveCoreInitializer.initContext,
            data,
            object : InAppBrowser.InAppBrowserListener {
                override fun onInAppBrowser(result: ResultAPI) {
                    Logger.d("[PromotionViewInAppBrowser] onInAppBrowser resultAPI = $result")
                    // Close is reported for any result, whether the browser succeeded or failed.
                    buttonClickedListener?.onClose()
                }
            })
    }

    override fun onCreateWebView(): HiveWebView {
        return HiveWebView(HiveCoreInitializer.initContext)
    }
}
