package com.galvivo.ui.common.view

/** A web page view shown by HiveUi; back goes back in its history while it can. */
interface HiveView {
    fun canGoBack(): Boolean
    fun goBack()
}
