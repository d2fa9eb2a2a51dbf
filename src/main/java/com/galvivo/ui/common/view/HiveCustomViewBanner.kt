package com.galvivo.ui.common.view

import android.app.Activity
import android.graphics.Color
import android.view.Gravity
import android.widget.FrameLayout
import com.galvivo.ui.common.model.HiveCustomViewBannerData
import com.galvivo.ui.common.model.OnClosedListener

/**
 * A web page in a box of the data's [ViewAppearance] size, centred over a dimmed screen, with a
 * close button.
 */
class HiveCustomViewBanner(
    activity: Activity,
    data: HiveCustomViewBannerData,
    listener: OnClosedListener
) : FrameLayout(activity), HiveView {

    /** The banner's size in dp. */
    data class ViewAppearance(val widthDp: Int, val heightDp: Int)

    private val box = FrameLayout(activity)
    private val webView = showPage(box, data, listener)

    init {
        setBackgroundColor(Color.argb(153, 0, 0, 0))
        val density = resources.displayMetrics.density
        addView(box, LayoutParams(
            (data.appearance.widthDp * density).toInt(),
            (data.appearance.heightDp * density).toInt(),
            Gravity.CENTER
        ))
    }

    override fun canGoBack(): Boolean = webView.canGoBack()

    override fun goBack() = webView.goBack()
}
