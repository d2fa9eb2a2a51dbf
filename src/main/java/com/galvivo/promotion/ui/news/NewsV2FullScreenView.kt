/*
 * Shows the news web view full screen with back and close buttons. The back button goes through
 * onBackPressed, while the close button finishes the activity directly. When hosted by
 * NewsV2Activity, it maps the orientation text to a HiveOrientation value and locks the activity
 * to the screen orientation that Util derives from it. Display cutout handling is applied to the
 * root view each time the view is attached to a window.
 */
package com.galvivo.promotion.ui.news

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import com.galvivo.core.Configuration
import com.galvivo.core.configuration.HiveOrientation
import com.galvivo.core.webview.HiveWebView
import com.galvivo.promotion.R
import com.galvivo.ui.Util
import com.galvivo.ui.view.HiveAnimationButton
import org.json.JSONObject

class NewsV2FullScreenView(
    activity: Activity,
    url: String = "",
    basePostData: JSONObject? = null,
    showBackButton: Boolean = true,
    val orientation: String = ""

) : NewsV2View(activity, url, basePostData, showBackButton) {

    /**
     * Assigned in onCreateView; onAttachedToWindow and both button setup methods read it, so they
     * depend on onCreateView having run first.
     */
    private lateinit var rootView: ViewGroup

    private var backBtn: HiveAnimationButton? = null
    private var closeBtn: HiveAnimationButton? = null

    init {
        viewType = NewsV2View.ViewType.FullScreenView
        initialize()
    }

    private fun initBackButton() {
        val backBtn = rootView.findViewById<HiveAnimationButton>(R.id.back_imageView)
        backBtn.setOnClickedListener(object : HiveAnimationButton.OnClickedListener {
            override fun onClick() {
                onBackPressed()
            }
        })
        if (showBackButton) {
            backBtn.visibility = View.VISIBLE
        } else {
            backBtn.visibility = View.INVISIBLE
        }
        this.backBtn = backBtn
    }

    private fun initCloseButton() {
        val closeBtn = rootView.findViewById<HiveAnimationButton>(R.id.close_imageView)
        closeBtn.setOnClickedListener(object : HiveAnimationButton.OnClickedListener {
            override fun onClick() {
                activity.finish()
            }
        })
        this.closeBtn = closeBtn
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // hide notch
        Util.setDisplayCutoutNever(rootView)
        Util.setOnDisplayCutoutNever(rootView)
    }

    override fun onCreateView() {
        rootView = View.inflate(activity, R.layout.news_v2_fullscreen_view, this) as ViewGroup

        webView = rootView.findViewById<HiveWebView>(R.id.webView)

        initBackButton()
        initCloseButton()

        if (activity is NewsV2Activity) {
            // Matching ignores case, so "both" gives ALL, while an empty or unrecognised value
            // falls back to the global Configuration.hiveOrientation.
            val orientationEnum = when (orientation.uppercase()) {
                "BOTH" -> HiveOrientation.ALL
                "PORTRAIT" -> HiveOrientation.PORTRAIT
                "LANDSCAPE" -> HiveOrientation.LANDSCAPE
                else -> Configuration.hiveOrientation
            }
            val lockOrientation = Util.getSystemScreenOrientation(activity, orientationEnum)
            activity.lockOrientation(lockOrientation)
        }
    }
}
