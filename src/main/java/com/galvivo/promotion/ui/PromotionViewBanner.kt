/*
 * Displays a banner promotion: it inflates the banner layout, loads the web content at an initial
 * zoom based on screen size, and sizes the content area to the image aspect ratio for the current
 * orientation. It also adds a "force" area and a close button, each driven by its own touch
 * handler. Each handler keeps a pressed flag, which switches on/off icon animations as the pointer
 * enters or leaves the button. A release inside the button reports to buttonClickedListener once
 * and then clears it. onCreateView must run drawOutline before setAutoTextSize and
 * updateForceTextIfBanner, because those read the lateinit views drawOutline assigns.
 */
package com.galvivo.promotion.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.res.Configuration
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat
import com.galvivo.core.getResourceContext
import com.galvivo.core.webview.HiveWebView
import com.galvivo.logger.LoggerImpl
import com.galvivo.promotion.PromotionCustomViewRoundedCorner
import com.galvivo.promotion.R
import com.galvivo.ui.Resource
import com.galvivo.ui.Util

/**
 * promotion view for gameHive.
 */
class PromotionViewBanner : PromotionView {

    /**
     * True while the force area is shown as pressed, so repeated move events do not restart the on
     * or off animation.
     */
    private var isOnForce = false
    /**
     * Same pressed flag as isOnForce, but for the close button.
     */
    private var isOnClose = false

    private lateinit var forceTextView: TextView
    private lateinit var forceBtn: AppCompatImageView
    private lateinit var closeBtn: AppCompatImageView
    /**
     * -1 means no period was given; updateForceTextIfBanner maps it to 1, the default label.
     */
    private var mDontShowAgainPeriod: Int = -1

    constructor(
        activity: Activity,
        webViewInfo: WebViewInfo,
        showAlways: String
    ) : super(activity, webViewInfo, showAlways) {

    }

    /**
     * Runs the three-argument constructor first, then reapplies the label using the given period.
     * forceTextView must already be assigned at that point.
     */
    constructor(
        activity: Activity,
        webViewInfo: WebViewInfo,
        showAlways: String,
        dontShowAgainPeriod: Int
    ) : this(activity, webViewInfo, showAlways) {

        // Stored so onConfigurationChanged can rebuild the same label.
        mDontShowAgainPeriod = dontShowAgainPeriod
        updateForceTextIfBanner(webViewInfo, forceTextView, mDontShowAgainPeriod)
    }

    /**
     * on draw outline and add onTouchListener of button.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun drawOutline(webViewInfo: WebViewInfo) {
        val forceLayout = findViewById<ConstraintLayout>(
            Resource.getViewId(
                mActivity,
                "promotion_view_banner_force_layout"
            )
        )
        forceBtn = findViewById(
            Resource.getViewId(
                mActivity,
                "promotion_view_banner_force_btn"
            )
        )
        forceTextView = findViewById(
            Resource.getViewId(
                mActivity,
                "promotion_view_banner_force_textview"
            )
        )
        forceLayout.setOnTouchListener { view, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> if (!isOnForce) {
                    isOnForce = true
                    startForceOnAnimation()
                }
                // Dragging out of the area turns it off and dragging back in turns it on again,
                // like a held button.
                MotionEvent.ACTION_MOVE -> if (isViewInside(view, event)) {
                    if (!isOnForce) {
                        isOnForce = true
                        startForceOnAnimation()
                    }
                } else {
                    if (isOnForce) {
                        isOnForce = false
                        startForceOffAnimation()
                    }
                }
                // A release counts only if the area is still on and the pointer is inside it. No
                // off animation is played here.
                MotionEvent.ACTION_UP -> {
                    if (isOnForce) {
                        isOnForce = false
                        if (isViewInside(view, event) && buttonClickedListener != null) {
                            // onForce reports the web view type and pid, then onClose follows.
                            // Nulling the listener stops any later touch from reporting again.
                            buttonClickedListener?.onForce(webViewInfo.typeWebView, webViewInfo.pid)
                            buttonClickedListener?.onClose()
                            buttonClickedListener = null
                        }
                    }
                }
                else -> return@setOnTouchListener false
            }
            // Returning true keeps the rest of the gesture's events coming to this listener.
            true
        }

        closeBtn = findViewById(
            Resource.getViewId(
                mActivity,
                "promotion_view_banner_close_btn"
            )
        )
        closeBtn.setOnTouchListener { view, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> if (!isOnClose) {
                    isOnClose = true
                    startCloseOnAnimation()
                }
                MotionEvent.ACTION_MOVE -> if (isViewInside(view, event)) {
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
                MotionEvent.ACTION_UP -> {
                    if (isOnClose) {
                        isOnClose = false
                        if (isViewInside(view, event) && buttonClickedListener != null) {
                            // The close button reports only onClose and then drops the listener,
                            // so both buttons share a single report.
                            buttonClickedListener?.onClose()
                            buttonClickedListener = null
                        }
                    }
                }
                else -> return@setOnTouchListener false
            }
            true
        }
    }

    /**
     * Event coordinates are relative to the view, so inside means 0..measuredWidth and
     * 0..measuredHeight, with the edges included. For example, x = -1 or x = width + 1 is outside,
     * and a null view counts as outside.
     */
    private fun isViewInside(v: View?, e: MotionEvent): Boolean {
        v ?: return false
        if (e.x < 0 || e.y < 0) {
            return false
        }
        if (e.x > v.measuredWidth) {
            return false
        }
        return if (e.y > v.measuredHeight) {
            false
        } else true
    }

    /**
     * A new configuration can change the button height, so the text size is measured again and the
     * label is reapplied with the stored period.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        setAutoTextSize()
        updateForceTextIfBanner(mWebViewInfo, forceTextView, mDontShowAgainPeriod)
    }

    private fun setAutoTextSize() {
        if (!viewTreeObserver.isAlive) {
            return
        }
        // Runs before each draw until forceBtn has been measured. Returning true while its height
        // is 0 lets that frame draw, and the listener tries again on the next one.
        viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                if (forceBtn.measuredHeight == 0) {
                    return true
                }
                if (viewTreeObserver.isAlive) {
                    viewTreeObserver.removeOnPreDrawListener(this)
                }
                val hasTabletUI = resources.getBoolean(R.bool.com_galvivo_sdk_ui_is_tablet)
                val compression = if (hasTabletUI) 0.55f else 0.46f
                // The textSize setter takes sp, so dividing the pixel height by scaledDensity
                // converts it. For example, on a phone with a 100 px button and scaledDensity 2.0:
                // 0.46 * 100 / 2 = 23 sp.
                val textSize =
                    compression * forceBtn.measuredHeight / resources.displayMetrics.scaledDensity
                forceTextView.textSize = textSize
                // Returning false cancels this draw, so the frame is drawn again with the new text
                // size.
                return false
            }
        })
    }

    /**
     * A fresh drawable is created for each call, so the animation starts from its first frame. If
     * create returns null, the current icon stays.
     */
    private fun startCloseOffAnimation() {
        val drawableId = Resource.getDrawableId(
            mActivity,
            "promotion_banner_close_from_up_to_down"
        )
        val drawable = AnimatedVectorDrawableCompat.create(mActivity, drawableId)

        if (drawable != null) {
            closeBtn.setImageDrawable(drawable)
            drawable.start()
        }
    }

    private fun startCloseOnAnimation() {
        val drawableId = Resource.getDrawableId(
            mActivity,
            "promotion_banner_close_from_down_to_up"
        )
        val drawable = AnimatedVectorDrawableCompat.create(mActivity, drawableId)

        if (drawable != null) {
            closeBtn.setImageDrawable(drawable)
            drawable.start()
        }
    }

    /**
     * Besides the icon animation, the label colour is switched so the text matches the off state.
     */
    private fun startForceOffAnimation() {
        val drawableId = Resource.getDrawableId(
            mActivity,
            "promotion_banner_force_from_on_to_off"
        )
        val drawable = AnimatedVectorDrawableCompat.create(mActivity, drawableId)
        if (drawable != null) {
            forceBtn.setImageDrawable(drawable)
            drawable.start()
        }
        forceTextView.setTextColor(
            Resource.getColor(
                mActivity,
                "com_galvivo_sdk_promotion_banner_force_text_off_color"
            )
        )
    }

    private fun startForceOnAnimation() {
        val drawableId = Resource.getDrawableId(
            mActivity,
            "promotion_banner_force_from_off_to_on"
        )
        val drawable = AnimatedVectorDrawableCompat.create(mActivity, drawableId)
        if (drawable != null) {
            forceBtn.setImageDrawable(drawable)
            drawable.start()
        }
        forceTextView.setTextColor(
            Resource.getColor(
                mActivity,
                "com_galvivo_sdk_promotion_banner_force_text_on_color"
            )
        )
    }

    override fun onCreateWebView(): HiveWebView {
        try {
            // Chooses the image dimensions for the current orientation.
            val isPort = Util.isPortrait(mActivity)
            val w = if (isPort) mWebViewInfo.portImageWidth else mWebViewInfo.landImageWidth
            val h = if (isPort) mWebViewInfo.portImageHeight else mWebViewInfo.landImageHeight
            // A zero width or height leaves the layout's own ratio in place. Otherwise, for
            // example, 720 and 1280 give the ratio "720:1280".
            if (w != 0 && h != 0) {
                val layoutTop = mRoot.findViewById<PromotionCustomViewRoundedCorner>(
                    Resource.getViewId(
                        mActivity,
                        "promotion_view_banner_child_layout_top"
                    )
                )
                val params = layoutTop.layoutParams as ConstraintLayout.LayoutParams

                params.dimensionRatio = "$w:$h"
            }
        } catch (e: Throwable) {
            // Any failure here is only logged; the web view is still returned.
            LoggerImpl.w("[PromotionViewBanner] onCreateWebView - failed calculate ratio. ($e)")
        }

        val webView = mRoot.findViewById<View>(
            Resource.getViewId(
                mActivity,
                "promotion_view_custom_webview"
            )
        ) as HiveWebView
        webView.setVerticalScrollBarEnabled(false)
        webView.setHorizontalScrollBarEnabled(false)
        // Consuming ACTION_MOVE blocks dragging the content, while other events still reach the
        // page.
        webView.setOnTouchListener { _, event ->
            event.action == MotionEvent.ACTION_MOVE
        }
        promotion_view_spinner = findViewById<View>(
            Resource.getViewId(
                mActivity,
                "promotion_view_spinner"
            )
        ) as ProgressBar

        return webView
    }

    override fun onCreateView(url: String) {
        val resourceContext = mActivity.getResourceContext()
        mRoot = View.inflate(
            resourceContext,
            Resource.getLayoutId(
                resourceContext,
                "promotion_view_banner"
            ),
            this
        ) as PromotionView
        mUrl = url

        // A null URL is loaded as an empty string.
        showWebView(mUrl ?: "")
        // Must come before the next two calls, which read forceBtn and forceTextView as assigned
        // here.
        drawOutline(mWebViewInfo)
        setAutoTextSize()
        updateForceTextIfBanner(mWebViewInfo, forceTextView, mDontShowAgainPeriod)
    }

    override fun showWebView(url: String) {
        super.showWebView(url)
        val hasTabletUI = resources.getBoolean(R.bool.com_galvivo_sdk_ui_is_tablet)
        val size = Util.getScreenSize(mActivity)
        // Initial scale follows the screen height on tablets and the screen width on phones.
        val zoomScale =
            if (hasTabletUI) size.y * 30 / 976 else size.x * 95 / 480
        mWebView.setInitialScale(zoomScale)
    }

    private fun updateForceTextIfBanner(
        webViewInfo: WebViewInfo,
        forceTextView: TextView,
        dontShowAgainPeriod: Int
    ) {

        // Values outside 1..7, including the default -1, become 1. For example, 0 → 1, 3 → 3 and
        // 10 → 1.
        val period = if (dontShowAgainPeriod !in 1..7) 1 else dontShowAgainPeriod

        // Periods 2 to 7 use a period-specific string key, and 1 uses the general banner string.
        // If the string lookup returns null, the current text stays.
        if (period > 1) {
            val forceText = Resource.getString(
                mActivity,
                "hive_promotion_style_banner_dont_show_again_period_$period"
            )
            if (forceText != null) {
                forceTextView.text = forceText
            }
        } else {
            val forceText = Resource.getString(mActivity, "hive_promotion_style_banner")
            if (forceText != null) {
                forceTextView.text = forceText
            }
        }
    }

}
