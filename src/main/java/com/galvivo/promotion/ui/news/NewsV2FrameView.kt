/*
 * Hosts the news web view inside a rounded-corner panel, with a back button and a bottom strip
 * holding a toggle-style button. The bottom strip is hidden when isForced is true. A touch
 * listener on the strip tracks isOnForce so the on and off animations play only when that state
 * changes. When the finger is released inside the strip, the listener tells
 * NewsV2Activity.forceListener the activity's data type and then finishes the activity. isForced
 * is kept across recreation as a string in SavedState, and restoring it sets up the back button
 * and the strip again so the restored value takes effect.
 */
package com.galvivo.promotion.ui.news

import android.app.Activity
import android.graphics.Color
import android.os.Parcel
import android.os.Parcelable
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.customview.view.AbsSavedState
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat
import com.galvivo.core.webview.HiveWebView
import com.galvivo.promotion.R
import com.galvivo.promotion.ui.RoundedCornerView
import com.galvivo.ui.Resource
import com.galvivo.ui.Util
import com.galvivo.ui.view.HiveAnimationButton
import org.json.JSONObject

class NewsV2FrameView(
    activity: Activity,
    var isForced: Boolean = true,
    url: String = "",
    basePostData: JSONObject? = null,
    showBackButton: Boolean = true

) : NewsV2View(activity, url, basePostData, showBackButton) {

    /**
     * Records whether the button is currently shown pressed, so repeated MOVE events inside or
     * outside the strip trigger each animation only once per change.
     */
    private var isOnForce = false

    lateinit var bottomLayout: ConstraintLayout

    lateinit var roundedCornerView: RoundedCornerView

    private var backBtn: AppCompatImageView? = null


    /**
     * Bound in onCreateView, so initForceLayout and both animation methods must not run before
     * that binding or the lateinit access throws.
     */
    private lateinit var forceTextView: AppCompatTextView
    private lateinit var forceBtn: AppCompatImageView

    /**
     * viewType is assigned first so it is already set by the time initialize runs.
     */
    init {
        viewType = NewsV2View.ViewType.FrameView
        initialize()
    }

    /**
     * INVISIBLE keeps the button's space in the layout, unlike GONE, so hiding it does not shift
     * neighbouring views.
     */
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

    private fun initForceLayout() {
        bottomLayout.visibility = if (isForced) View.INVISIBLE else View.VISIBLE

        bottomLayout.viewTreeObserver.apply {
            if (isAlive) {
                addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        bottomLayout.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    }
                })
            }
        }

        // text size is a fraction of the screen height, converted to sp
        val screenSize = Util.getScreenSize(activity)
        // For example, a fraction of 0.03 on a 1920 px tall screen gives 57.6 px; with
        // scaledDensity 3 that becomes 19.2, which setTextSize(float) treats as sp.
        var offBtnTextFontSize = Util.getFloat(activity, "promotion_news_force_textView_height_percent")
        offBtnTextFontSize = (offBtnTextFontSize * screenSize.y) /
                resources.displayMetrics.scaledDensity
        forceTextView.setTextSize(offBtnTextFontSize)

        forceTextView.text = Resource.getString("hive_promotion_style_banner")

        // Setting the listener again on a later call replaces the previous one, so updateView can
        // call this safely more than once.
        findViewById<ConstraintLayout>(R.id.forceLayout).setOnTouchListener(View.OnTouchListener { v, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    // Pressing down always shows the pressed state, and the event is consumed so
                    // that later MOVE and UP events reach this listener.
                    if (!isOnForce) {
                        isOnForce = true
                        startForceOnAnimation()
                    }
                    return@OnTouchListener true
                }

                // Sliding out of the strip turns the button off and sliding back in turns it on
                // again, so the user can abandon a press by moving away.
                MotionEvent.ACTION_MOVE -> {
                    if (isViewInside(v, event)) {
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
                    return@OnTouchListener true
                }

                // The action runs only if the button was still pressed, meaning the last MOVE was
                // inside, and the release point is itself inside the strip.
                MotionEvent.ACTION_UP -> {
                    if (isOnForce) {
                        isOnForce = false
                        startForceOffAnimation()

                        if (isViewInside(v, event)) {
                            // The off animation has already started, and the callback plus finish
                            // follow 100 ms later; nothing happens unless the host is a
                            // NewsV2Activity.
                            postDelayed({
                                if (activity is NewsV2Activity) {
                                    NewsV2Activity.forceListener?.onClickedForceButton(activity.data.type)
                                    activity.finish()
                                }
                            }, 100)
                        }
                    }
                    return@OnTouchListener true
                }

                MotionEvent.ACTION_CANCEL -> {
                    // A parent took the gesture: the button is let go without the action.
                    if (isOnForce) {
                        isOnForce = false
                        startForceOffAnimation()
                    }
                }
            }
            // Other actions, and CANCEL, are not consumed.
            return@OnTouchListener false
        })
    }

    /**
     * Coordinates are relative to the touched view and the edges count as inside. For a 200 px
     * wide view, x = 200 is inside and x = 200.5 is outside.
     */
    private fun isViewInside(v: View?, e: MotionEvent): Boolean {
        if (v == null) return false
        if (e.x < 0) return false
        if (e.y < 0) return false
        if (e.x > v.measuredWidth) return false
        if (e.y > v.measuredHeight) return false
        return true
    }

    private fun startForceOffAnimation() {
        val iconId = Resource.getDrawableId(
            activity,
            "promotion_news_force_from_on_to_off"
        )

        // If the drawable cannot be created, the current icon stays, but the text colour still
        // changes.
        val drawable: AnimatedVectorDrawableCompat? = AnimatedVectorDrawableCompat.create(activity, iconId)
        drawable?.let {
            forceBtn.setImageDrawable(it)
            it.start()
        }

        // The colour comes from the current theme and falls back to black if the attribute is
        // unset. The TypedArray is recycled right after reading.
        val typedArray = activity.theme.obtainStyledAttributes(R.styleable.NewsColorStyle)
        val textColor = typedArray.getColor(R.styleable.NewsColorStyle_newsOffColor, Color.BLACK)
        typedArray.recycle()
        forceTextView.setTextColor(textColor)
    }

    private fun startForceOnAnimation() {
        val iconId =
            Resource.getDrawableId(
                activity,
                "promotion_news_force_from_off_to_on"
            )
        val drawable: AnimatedVectorDrawableCompat? = AnimatedVectorDrawableCompat.create(activity, iconId)
        drawable?.let {
            forceBtn.setImageDrawable(it)
            it.start()
        }

        val typedArray = activity.theme.obtainStyledAttributes(R.styleable.NewsColorStyle)
        val textColor = typedArray.getColor(R.styleable.NewsColorStyle_newsOnColor, Color.BLACK)
        typedArray.recycle()
        forceTextView.setTextColor(textColor)
    }

    /**
     * Used after restoring state, so that the restored isForced value and the back button
     * visibility are applied to views that already exist.
     */
    private fun updateView() {
        initBackButton()
        initForceLayout()
    }

    /**
     * Inflating with this as the parent attaches the layout's children to this view, so
     * findViewById on this also finds them.
     */
    override fun onCreateView() {
        // inflate
        val rootView = View.inflate(activity, R.layout.news_frame_view, this) as ViewGroup

        roundedCornerView = rootView.findViewById(R.id.rounded_corner)

        bottomLayout = rootView.findViewById(R.id.contentLayout_bottom)

        webView = rootView.findViewById<HiveWebView>(R.id.webView)

        forceTextView = findViewById(R.id.forceTextView)
        forceBtn = findViewById(R.id.forceBtn)

        initBackButton()
        initForceLayout()

        val isPortrait = Util.isPortrait(activity)
        // Portrait and landscape pass different corner scaling arguments to RoundedCornerView.
        if (isPortrait) {
            roundedCornerView.setScaledCornerSize(
                1,
                440 - 1f,
                8.5f
            )
        } else {
            roundedCornerView.setScaledCornerSize(
                0,
                456f,
                8.5f
            )
        }
    }

    override fun onRestoreInstanceState(state: Parcelable?) {
        if (state is SavedState) {
            super.onRestoreInstanceState(state.superState)
            // A missing value falls back to true; any string other than "true" (ignoring case)
            // gives false.
            isForced = state.isForced?.toBoolean() ?: true
            updateView()
        } else {
            super.onRestoreInstanceState(state)
        }
    }

    override fun onSaveInstanceState(): Parcelable? {
        val superState = super.onSaveInstanceState()
        // If the parent saves nothing, this view saves nothing either, and isForced keeps its
        // constructor value on recreation.
        return superState?.let {
            SavedState(it).apply {
                isForced = this@NewsV2FrameView.isForced.toString()
            }
        }
    }

    /**
     * isForced is stored as the text "true" or "false". The parcel constructor reads it in the
     * same position that writeToParcel writes it, after the parent state.
     */
    class SavedState : AbsSavedState {
        var isForced: String? = null

        constructor(source: Parcel, loader: ClassLoader?) : super(source, loader) {
            isForced = source.readString()
        }

        constructor(superState: Parcelable) : super(superState)

        override fun writeToParcel(dest: Parcel, flags: Int) {
            super.writeToParcel(dest, flags)
            dest.writeString(isForced)
        }

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.ClassLoaderCreator<SavedState> {
                override fun createFromParcel(source: Parcel, loader: ClassLoader): SavedState {
                    return SavedState(source, loader)
                }

                override fun createFromParcel(source: Parcel): SavedState {
                    // The variant without a loader passes null on to the parcel constructor.
                    return SavedState(source, null)
                }

                override fun newArray(size: Int): Array<SavedState?> {
                    return arrayOfNulls(size)
                }

            }
        }
    }
}
