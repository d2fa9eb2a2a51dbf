package com.galvivo.webview

import com.galvivo.ResultAPI
import com.galvivo.core.Logger
import com.galvivo.platformhelper.InAppBrowser

/** The listener of an in-app browser a page opened: it only logs how the browser ended. */
class InAppBrowserCallback : InAppBrowser.InAppBrowserListener {
    override fun onInAppBrowser(result: ResultAPI) {
        Logger.d("[SchemeController] inappbrowser() closed: $result")
    }
}
