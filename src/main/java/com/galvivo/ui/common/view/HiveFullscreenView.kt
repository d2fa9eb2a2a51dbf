package com.galvivo.ui.common.view

import android.app.Activity
import android.widget.FrameLayout
import com.galvivo.ui.common.model.HiveFullscreenViewData
import com.galvivo.ui.common.model.OnClosedListener

/** A web page over the whole screen, with a close button. */
class HiveFullscreenView(
    activity: Activity,
    data: HiveFullscreenViewData,
    listener: OnClosedListener
) : FrameLayout(activity), HiveView {
    private val webView = showPage(this, data, listener)

    override fun canGoBack(): Boolean = webView.canGoBack()

    override fun goBack() = webView.goBack()
}
