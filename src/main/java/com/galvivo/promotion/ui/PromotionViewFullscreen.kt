/*
 * Shows a promotion page full screen with an animated close button and, inside HiveUiActivity or
 * NewsV2Activity, a locked screen orientation. onCreateView inflates the layout, loads the URL,
 * wires the close button, then locks the orientation. The button's touch handler uses isOnClose to
 * track whether the pressed look is showing: a press shows it, dragging out of or back into the
 * button toggles it, and a release inside closes the promotion after unlocking orientation.
 * onCreateWebView looks its views up in the inflated layout, so it only finds them once
 * promotion_view_full has been inflated into this view.
 */
package com.galvivo.promotion.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.res.ColorStateList
import android.view.MotionEvent
import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatImageView
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat
import com.galvivo.core.Configuration
import com.galvivo.core.configuration.HiveOrientation
import com.galvivo.core.webview.HiveWebView
import com.galvivo.promotion.ui.news.NewsV2Activity
import com.galvivo.ui.HiveUiActivity
import com.galvivo.ui.Resource
import com.galvivo.ui.Util
import com.galvivo.ui.common.controller.HiveUiOrientationController

@SuppressLint("ViewConstructor")
class PromotionViewFullscreen: PromotionView {

    /**
     * True while the close button shows its pressed state; it keeps each animation from restarting
     * on repeated events and lets a release count as a close only if the press is still active.
     */
    private var isOnClose = false
    private lateinit var closeBtn: AppCompatImageView
    private var defaultCloseButtonMargin = 0

    constructor(
        activity: Activity,
        webViewInfo: WebViewInfo,
        showAlways: String
    ) : super(activity, webViewInfo, showAlways)

    constructor(activity: Activity, url: String) : super(activity, url)

    constructor(activity: Activity, url: String, orientation: String) : super(activity, url, orientation)

    constructor(activity: Activity, url: String, useCutout: Boolean) : super(activity, url, useCutout)

    private fun drawCloseButton() {
        closeBtn = findViewById<View>(Resource.getViewId(mActivity, "iv_promotion_view_full_close_button")) as AppCompatImageView
        closeBtn.setOnTouchListener { v, e ->
            when (e.action) {
                MotionEvent.ACTION_DOWN -> {
                    if (!isOnClose) {
                        isOnClose = true
                        startCloseOnAnimation()
                    }
                    return@setOnTouchListener true
                }
                // Releasing after dragging outside does nothing, because the move branch already
                // cleared isOnClose.
                MotionEvent.ACTION_UP -> {
                    if (isOnClose) {
                        isOnClose = false
                        if (isViewInside(v, e)) {
                            val activity = mActivity
                            // Only these two activity types are cast to
                            // HiveUiOrientationController, matching the lock taken in
                            // onCreateView.
                            if (activity is HiveUiActivity || activity is NewsV2Activity) {
                                (activity as HiveUiOrientationController).unlockOrientation()
                            }
                            buttonClickedListener?.onClose()
                        }
                    }
                    return@setOnTouchListener true
                }
                // Example: pressed at (10,10) then dragged to x=-5 is outside, so the off
                // animation plays; dragging back inside plays the on animation again.
                MotionEvent.ACTION_MOVE -> {
                    if (isViewInside(v, e)) {
                        if (!isOnClose) {
                            isOnClose = true
                            startCloseOnAnimation()
                        }
                    } else {
                        if (isOnClose) {
                            isOnClose = false
                            startCloseOffAnimation()
                        }
                    }
                    return@setOnTouchListener true
                }
            }
            // Other actions, such as cancel, are not consumed and leave isOnClose unchanged.
            return@setOnTouchListener false
        }
    }

    /**
     * Event coordinates are relative to the button, so bounds are 0..measuredWidth and
     * 0..measuredHeight inclusive; with width 48, x=48 counts as inside but 48.5 does not.
     */
    private fun isViewInside(v: View?, e: MotionEvent) : Boolean {
        if (v == null) return false
        if (e.x < 0 || e.y < 0 || e.x > v.measuredWidth || e.y > v.measuredHeight) return false
        return true
    }

    private fun startCloseOffAnimation() {
        // If the animated drawable cannot be created, the button keeps its current image.
        val drawable = AnimatedVectorDrawableCompat.create(mActivity, Resource.getDrawableId(mActivity, "promotion_news_fullscreen_close_from_up_to_down"))
        if (drawable != null) {
            closeBtn.setImageDrawable(drawable)
            drawable.start()
        }
    }

    private fun startCloseOnAnimation() {
        val drawable = AnimatedVectorDrawableCompat.create(mActivity, Resource.getDrawableId(mActivity, "promotion_news_fullscreen_close_from_down_to_up"))
        if (drawable != null) {
            closeBtn.setImageDrawable(drawable)
            drawable.start()
        }
    }

    override fun onCreateView(url: String) {
        // Inflating first is required because every later findViewById, including the close button
        // lookup, searches this layout.
        mRoot = inflate(mActivity, Resource.getLayoutId(mActivity, "promotion_view_full"), this) as PromotionView
        showWebView(url)
        drawCloseButton()
        val activity = mActivity
        if (activity is HiveUiActivity || activity is NewsV2Activity) {
            // "BOTH" maps to ALL, and any other or unknown value falls back to the configured
            // Configuration.hiveOrientation.
            val orientation = when (getDisplayOrientation()) {
                "PORTRAIT" -> HiveOrientation.PORTRAIT
                "BOTH" -> HiveOrientation.ALL
                "LANDSCAPE" -> HiveOrientation.LANDSCAPE
                else -> Configuration.hiveOrientation
            }
            (activity as HiveUiOrientationController).lockOrientation(Util.getSystemScreenOrientation(activity, orientation))
        }
    }

    override fun onCreateWebView(): HiveWebView {
        val webview = findViewById<View>(Resource.getViewId(mActivity, "promotion_view_full_webview")) as HiveWebView

        // The spinner and loading bar are stored into inherited fields rather than returned.
        promotion_view_spinner = findViewById<View>(Resource.getViewId(mActivity, "promotion_view_spinner")) as ProgressBar
        val loadingbar = findViewById<View>(Resource.getViewId(mActivity, "promotion_view_full_loadingbar")) as ProgressBar
        loadingbar.apply {
            progressTintList = ColorStateList.valueOf(-0xff7a21)
            progressBackgroundTintList = ColorStateList.valueOf(-0x232324)
            // Stretches the bar vertically to four times its normal thickness.
            scaleY = 4f
        }
        promotion_view_full_loadingbar = loadingbar
        return webview
    }
}
