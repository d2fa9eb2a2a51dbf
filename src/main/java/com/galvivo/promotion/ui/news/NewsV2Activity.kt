/*
 * Runs a promotion news screen: a tab list of menus, each backed by a fragment that stays added
 * but hidden until its tab is selected, plus optional overlay views and a "force" button. Callers
 * fill the companion's shared state (navigation, banner lists, post data, listeners) before
 * launch, and onCreate reads it together with the Data parcel from the intent. A fresh start picks
 * the page in initState and adds the fragments; a recreated screen restores the page index and any
 * overlay from the saved Bundle. Back presses go to the open overlay view first, then to the
 * visible fragment. Tab click times are read from MenuListener when the tabs are built and written
 * back in onPause.
 */
package com.galvivo.promotion.ui.news

import android.content.Intent
import android.content.res.TypedArray
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver
import android.webkit.WebChromeClient
import android.widget.FrameLayout

import androidx.activity.addCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat

import com.galvivo.HiveActivity
import com.galvivo.ResultAPI
import com.galvivo.core.Configuration
import com.galvivo.core.HiveCoreInitializer
import com.galvivo.core.Logger
import com.galvivo.core.Scheme
import com.galvivo.platformhelper.InAppBrowser
import com.galvivo.platformhelper.InAppBrowserData
import com.galvivo.promotion.R
import com.galvivo.promotion.ui.SmoothScrollLinearLayoutManager
import com.galvivo.promotion.ui.util.RecyclerViewDecoration
import com.galvivo.ui.Resource
import com.galvivo.ui.Util
import com.galvivo.ui.common.controller.HiveUiOrientationController
import com.galvivo.ui.common.controller.HiveUiOrientationHelper
import com.galvivo.ui.view.HiveAnimationButton

import java.net.URLDecoder
import java.util.concurrent.ConcurrentHashMap

import kotlinx.parcelize.Parcelize

import org.json.JSONObject

/**
 * Implements HiveUiOrientationController so overlay views can lock the screen orientation through
 * this activity; the lock is tracked in currentOrientation.
 */
internal class NewsV2Activity : AppCompatActivity(), HiveUiOrientationController {
    companion object {
        private const val KEY_PAGE_INDEX = "pageIndex"
        private const val KEY_SHOWING_VIEW_TYPE = "showingViewType"
        private const val KEY_ACTIVITY_ORIENTATION = "activityOrientation"
        private const val KEY_FULLSCREEN_VIEW_ORIENTATION = "fullscreenViewOrientation"

        /**
         * Set in onCreate and cleared in onDestroy, so isShow() is true only while a screen
         * exists; the setter is private, so only this class changes it.
         */
        var instance: NewsV2Activity? = null
            private set

        fun isShow(): Boolean {
            return instance != null
        }

        /**
         * Keyed by a menu's id (promotion.id); initFragment hands each banner fragment the list
         * stored under its menu's id, or null when none is stored.
         */
        var bannerLists = ConcurrentHashMap<Int, BannerList>()
        var downloadBannerList: ConcurrentHashMap<Int, String> = ConcurrentHashMap<Int, String>()

        /**
         * Its menuList drives the tabs, the fragments, initState and showOfferwall; while it is
         * null there are no tabs and no fragments.
         */
        var navigation: Navigation? = null
        /**
         * Passed to every web fragment and to the frame and fullscreen views.
         */
        var basePostData: JSONObject? = null

        /**
         * Lateinit, so reading it before assignment throws; callers can test
         * isSchemeEventFuncInitialized first to avoid that.
         */
        lateinit var schemeEventFunc: (Scheme) -> Boolean
        val isSchemeEventFuncInitialized: Boolean
            get() = this::schemeEventFunc.isInitialized

        var giftPidList: ArrayList<Int>? = null
        var promotionWebChromeClient: WebChromeClient? = null

        var viewListener: OnViewListener? = null
        var buttonClickedListener: ButtonClickedListener? = null
        var forceListener: ForceListener? = null
        var menuListener: MenuListener? = null

        /**
         * These setters ignore null, so passing null never clears a listener that was set earlier;
         * to clear one, assign the property directly.
         */
        fun setOnViewListener(listener: OnViewListener?) {
            listener?.let { viewListener = it }
        }

        fun setOnButtonClickedListener(listener: ButtonClickedListener?) {
            listener?.let { buttonClickedListener = it }
        }

        fun setOnForceListener(listener: ForceListener?) {
            listener?.let { forceListener = it }
        }

        fun setOnMenuListener(listener: MenuListener?) {
            listener?.let { menuListener = it }
        }
    }

    /**
     * Read from the intent in onCreate, with a default when the bundle or parcel is missing.
     */
    lateinit var data: Data
    var pageIndex: Int = 0

    /**
     * -99 means no lock. It is written to the saved state only while an overlay view is showing,
     * and it is re-applied on restore only if it differs from -99.
     */
    var currentOrientation = -99
    lateinit var orientationHelper: HiveUiOrientationHelper

    private lateinit var frameLayout: FrameLayout
    private lateinit var fullscreenLayout: FrameLayout
    private lateinit var forceBtn: AppCompatImageView
    private lateinit var forceTextView: AppCompatTextView
    private lateinit var closeBtn: HiveAnimationButton

    private lateinit var tabRecyclerView: RecyclerView

    /**
     * The one overlay (frame or fullscreen) that back presses and onSaveInstanceState act on; null
     * when no overlay is open.
     */
    private var showingView: NewsV2View? = null

    /**
     * Pressed state of the force button, so the on/off animations run only when the state actually
     * flips and not on every move event.
     */
    private var isOnForce: Boolean = false

    private fun initCloseButton() {
        closeBtn.setOnClickedListener(object : HiveAnimationButton.OnClickedListener {
            override fun onClick() {
                finish()
            }
        })
    }

    /**
     * Sets up the bottom bar and force button. INVISIBLE (not GONE) keeps the bar in the layout,
     * so its height can still be read and used as padding when forced.
     */
    private fun initForceLayout() {
        val contentView: FrameLayout = findViewById(R.id.contentViewLayout)
        val tabLayout: ConstraintLayout = findViewById(R.id.tabLayout)
        val bottomLayout: ConstraintLayout = findViewById(R.id.contentLayout_bottom)
        bottomLayout.visibility = if (data.isForced) View.INVISIBLE else View.VISIBLE
        val vto = bottomLayout.viewTreeObserver
        if (vto.isAlive) {
            // A height is only known after layout, so this listener runs once and then removes
            // itself.
            vto.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    if (vto.isAlive) {
                        vto.removeOnGlobalLayoutListener(this)
                    }
                    // 하단 영역 높이만큼 콘텐츠와 탭 영역 아래를 비워 둔다
                    val bottomHeight = bottomLayout.height
                    contentView.setPadding(contentView.paddingLeft, contentView.paddingTop, contentView.paddingRight, bottomHeight)
                    tabLayout.setPadding(tabLayout.paddingLeft, tabLayout.paddingTop, tabLayout.paddingRight, bottomHeight)
                }
            })
        }
        val percent: Float = Util.getFloat(this, "promotion_news_force_textView_height_percent")
        val heightSize: Int = Util.getScreenSize(this).y
        val scaledDensity: Float = resources.displayMetrics.scaledDensity
        // Screen height times percent gives pixels; dividing by scaledDensity turns that into sp,
        // the unit of the textSize setter. For example, height 2000 and percent 0.02 give 40 px,
        // and with scaledDensity 2.0 that is 20 sp, drawn back at 40 px.
        val size: Float = (heightSize * percent) / scaledDensity

        forceTextView.textSize = size
        forceTextView.text = Resource.getString("hive_promotion_style_banner")

        val forceLayout: ConstraintLayout = findViewById(R.id.forceLayout)
        // The action fires only when the finger is lifted inside the layout. Returning true for
        // DOWN, MOVE and UP consumes them, which is what keeps later events of the gesture coming
        // to this listener.
        forceLayout.setOnTouchListener { view: View, motionEvent: MotionEvent ->
            when (motionEvent.action) {
                MotionEvent.ACTION_DOWN -> {
                    if (!isOnForce) {
                        isOnForce = true
                        startForceOnAnimation()
                    }
                }
                MotionEvent.ACTION_UP -> {
                    if (isOnForce) {
                        isOnForce = false
                        if (isViewInside(view, motionEvent)) {
                            // Posted so the listener call and finish() run after the current touch
                            // dispatch returns, not in the middle of it.
                            Handler(Looper.getMainLooper()).post {
                                forceListener?.onClickedForceButton(data.type)
                                finish()
                            }
                        }
                    }
                }
                // Dragging out of the view releases the button visually and dragging back in
                // presses it again, so a lift outside never triggers the action.
                MotionEvent.ACTION_MOVE -> {
                    if (isViewInside(view, motionEvent)) {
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
                }
                MotionEvent.ACTION_CANCEL -> {
                    // A parent took the gesture: the button is let go without the action.
                    if (isOnForce) {
                        isOnForce = false
                        startForceOffAnimation()
                    }
                    return@setOnTouchListener false
                }
                else -> return@setOnTouchListener false
            }
            true
        }
    }

    /**
     * Loads the drawable by resource name. If create returns null, the image stays as it is, but
     * the text still switches to the theme's on colour (black if the attribute is missing).
     */
    private fun startForceOnAnimation() {
        val anim: AnimatedVectorDrawableCompat? =
            AnimatedVectorDrawableCompat.create(this, Resource.getDrawableId(this, "promotion_news_force_from_off_to_on"))
        if (anim != null) {
            forceBtn.setImageDrawable(anim)
            anim.start()
        }
        val colorStyle: TypedArray = theme.obtainStyledAttributes(R.styleable.NewsColorStyle)
        colorStyle.getColor(R.styleable.NewsColorStyle_newsOnColor, Color.BLACK).let { forceTextView.setTextColor(it) }
        // The TypedArray must be recycled after use; the colour has already been applied by then.
        colorStyle.recycle()
    }

    /**
     * Mirror of startForceOnAnimation with the off drawable and the off colour.
     */
    private fun startForceOffAnimation() {
        val anim: AnimatedVectorDrawableCompat? =
            AnimatedVectorDrawableCompat.create(this, Resource.getDrawableId(this, "promotion_news_force_from_on_to_off"))
        if (anim != null) {
            forceBtn.setImageDrawable(anim)
            anim.start()
        }
        val colorStyle: TypedArray = theme.obtainStyledAttributes(R.styleable.NewsColorStyle)
        colorStyle.getColor(R.styleable.NewsColorStyle_newsOffColor, Color.BLACK).let { forceTextView.setTextColor(it) }
        colorStyle.recycle()
    }

    /**
     * Builds one fragment per menu whose contents are "native"/"banner" or "webview"; menus with
     * any other area or accept, or with null contents, get no fragment. All fragments are added in
     * one transaction, and only the one for index is shown.
     */
    private fun initFragment(index: Int) {
        val fragmentList: ArrayList<NewsV2Fragment> = arrayListOf()
        navigation?.menuList?.forEach { promotion ->
            promotion.contents?.let { contents ->
                when (contents.area) {
                    "native" -> {
                        when (contents.accept) {
                            "banner" -> fragmentList.add(
                                NewsV2BannerFragment(
                                    promotion,
                                    bannerLists[promotion.id]?.bannerList
                                )
                            )
                            "notice" -> {
                                // 스타일의 notice는 아직 안함
                            }
                            "offerwall" -> {
                                // 아직 offerwall 컨텐츠 없음
                            }
                            else -> {}
                        }
                    }
                    "webview" -> {
                        fragmentList.add(NewsV2WebFragment(promotion, basePostData))
                    }
                    else -> {}
                }
            }
        }

        val transaction = supportFragmentManager.beginTransaction()

        fragmentList.forEach {
            // The tag is the menu id as a string; changeFragment finds fragments by this same tag.
            transaction.add(R.id.contentViewLayout, it, it.promotion?.id.toString())
            transaction.hide(it)
        }
        // Each fragment is tagged with its menu's id: menus without a fragment make the tab index
        // differ from the index in this list. A tab without a fragment shows nothing.
        fragmentList.find { it.promotion == navigation?.menuList?.getOrNull(index) }?.let { transaction.show(it) }
        transaction.commit()
    }

    /**
     * Lays the tabs out horizontally in portrait and vertically in landscape. Each call makes a
     * new adapter with index as the selected tab, so showOfferwall can call it again to move the
     * selection.
     */
    private fun initTabLayout(index: Int) {
        tabRecyclerView = findViewById(R.id.tabList)
        if (Util.isPortrait(this)) {
            tabRecyclerView.layoutManager = SmoothScrollLinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        } else {
            tabRecyclerView.layoutManager = SmoothScrollLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        }
        tabRecyclerView.smoothScrollToPosition(index)

        // The divider is 1 dp on mobile and 2 dp otherwise. It is passed as the first argument in
        // portrait and as the second in landscape, with 0 as the first.
        val dividerDp: Int = if (Util.isMobile(this)) 1 else 2
        val dividerPx = Util.convertDpToPx(this@NewsV2Activity, dividerDp.toFloat())
        // Added once: showOfferwall calls this again.
        if (tabRecyclerView.itemDecorationCount == 0) {
            if (Util.isPortrait(this)) {
                tabRecyclerView.addItemDecoration(RecyclerViewDecoration(dividerPx.toInt()))
            } else {
                tabRecyclerView.addItemDecoration(RecyclerViewDecoration(0, dividerPx.toInt()))
            }
        }

        navigation?.menuList?.let { menuList ->
            val clickedTime: JSONObject = menuListener?.getClickedTime() ?: JSONObject()
            val adapter = NewsV2TabRecyclerViewAdapter(this, menuList, index, clickedTime)
            adapter.setOnItemClickListener(object : NewsV2TabRecyclerViewAdapter.OnItemClickListener {
                override fun onItemClick(v: View, position: Int) {
                    // Stored so that onSaveInstanceState keeps the chosen tab across recreation.
                    this@NewsV2Activity.pageIndex = position
                    changeFragment(position)
                    tabRecyclerView.smoothScrollToPosition(position)
                }
            })
            tabRecyclerView.adapter = adapter
        }
    }

    /**
     * Picks the starting tab: type "notice" looks for the menu with promotionType "fixed_notice",
     * any other type looks for data.menu. The first match wins; with no match or a null menu,
     * pageIndex stays 0.
     */
    private fun initState() {
        val type: String? = if (data.type == "notice") "fixed_notice" else data.menu
        type?.let {
            navigation?.menuList?.let { menuList ->
                for (index in menuList.indices) {
                    if (menuList[index].promotionType == type) {
                        pageIndex = index
                        break
                    }
                }
            }
        }
        initFragment(pageIndex)
    }

    /**
     * Coordinates are relative to the view, and the edges count as inside: with a 100-px-wide
     * view, x = 100 is inside and x = 100.5 is not.
     */
    private fun isViewInside(v: View?, e: MotionEvent): Boolean {
        return v != null && !(e.x < 0F) && !(e.y < 0F) && !(e.x > v.measuredWidth) && !(e.y > v.measuredHeight)
    }

    /**
     * Restores the orientation lock, the page index and any overlay view. No fragment transaction
     * runs here; fragments added before recreation come back through the fragment manager's own
     * state.
     */
    private fun restoreState(savedInstanceState: Bundle) {
        savedInstanceState.getInt(KEY_ACTIVITY_ORIENTATION, -99).let {
            if (it != -99) {
                lockOrientation(it)
            }
        }
        pageIndex = savedInstanceState.getInt(KEY_PAGE_INDEX, 0)
        savedInstanceState.getString(KEY_SHOWING_VIEW_TYPE)?.let {
            when (NewsV2View.ViewType.valueOf(it)) {
                NewsV2View.ViewType.FrameView -> {
                    val view = NewsV2FrameView(this)
                    view.setOnButtonClickListener(object : NewsV2View.ButtonClickListener {
                        override fun onBack() {
                            removeFrameView()
                        }
                    })
                    view.onRestoreInstanceState(savedInstanceState)
                    showingView = view
                    frameLayout.addView(view)
                }
                NewsV2View.ViewType.FullScreenView -> {
                    val orientation = savedInstanceState.getString(KEY_FULLSCREEN_VIEW_ORIENTATION) ?: ""
                    // The view is created with an empty url; its content comes from
                    // onRestoreInstanceState just below.
                    val view = NewsV2FullScreenView(this, "", basePostData, true, orientation)
                    view.setOnButtonClickListener(object : NewsV2View.ButtonClickListener {
                        override fun onBack() {
                            removeFullscreenView()
                        }
                    })
                    view.onRestoreInstanceState(savedInstanceState)
                    showingView = view
                    fullscreenLayout.addView(view)
                }
            }
        }
    }

    /**
     * Stores the value before locking so the saved state can re-apply it after recreation.
     */
    override fun lockOrientation(targetOrientation: Int) {
        currentOrientation = targetOrientation
        orientationHelper.lock(targetOrientation)
    }

    override fun unlockOrientation() {
        currentOrientation = -99
        orientationHelper.unlock()
    }

    /**
     * The theme and style are applied before setContentView so the layout inflates with them.
     * orientationHelper is created before restoreState because lockOrientation uses it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        instance = this

        setTheme(com.galvivo.ui.R.style.Theme_Hive_AppCompat_Translucent)
        theme.applyStyle(Resource.getHiveStyleId(this, "Promotion"), true)
        setContentView(R.layout.activity_promotion_news_v2)

        val systemOrientation: Int =
            Util.getSystemScreenOrientation(HiveActivity.recentActivity, Configuration.hiveOrientation)
        orientationHelper = HiveUiOrientationHelper(this, systemOrientation)

        data = when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> {
                intent.getBundleExtra("bundle")?.getParcelable("data", Data::class.java)
            }
            else -> {
                @Suppress("DEPRECATION")
                intent.getBundleExtra("bundle")?.getParcelable<Data>("data")
            }
        } ?: Data(true, "news", null, false)

        frameLayout = findViewById(R.id.frameLayout_frameLayout)
        fullscreenLayout = findViewById(R.id.fullscreen_frameLayout)
        forceBtn = findViewById(R.id.forceBtn)
        forceTextView = findViewById(R.id.forceTextView)
        closeBtn = findViewById(R.id.frame_close_btn)

        window?.let { Util.hideSystemUI(it) }

        if (savedInstanceState != null) {
            restoreState(savedInstanceState)
        } else {
            // Set only on a fresh start; a recreated screen keeps the orientation the system gave
            // it, plus any restored lock.
            requestedOrientation = Util.getSystemScreenOrientation(this@NewsV2Activity, Configuration.hiveOrientation)
            initState()
        }

        // These run after both branches, so they see pageIndex as computed or as restored.
        initForceLayout()
        initTabLayout(pageIndex)
        initCloseButton()

        // Runs on every onCreate, including recreation after a rotation.
        viewListener?.onView()

        onBackPressedDispatcher.addCallback(this) {
            // An open overlay takes the press first; the fragments are consulted only when none is
            // open.
            if (showingView != null) {
                showingView?.onBackPressed()
            } else {
                // 처리할 게 없다면 fragment 단에서 처리하러 보내기 전에 콜백을 갈아 끼운다
                supportFragmentManager.fragments.forEach {
                    if (it is NewsV2Fragment) {
                        it.backPressedCallback.isEnabled = it.isVisible
                    }
                }
                // 이 콜백을 끄고 다음 콜백으로 넘긴다
                isEnabled = false
                // This callback is turned off before re-dispatching. Otherwise the dispatcher
                // would hand the same press straight back to it and loop. Just before, each
                // fragment's callback was enabled only if that fragment is visible, so only the
                // shown tab receives the press. It is turned on again after, so the next press
                // still reaches an open frame or fullscreen view first.
                onBackPressedDispatcher.onBackPressed()
                isEnabled = true
            }
        }
    }

    override fun onPause() {
        Logger.i("[NewsV2Activity] onPause()")

        runCatching {
            // With no adapter (navigation was null) the cast throws; that is caught, and only a
            // warning is logged.
            val clickedTime: JSONObject = (tabRecyclerView.adapter as NewsV2TabRecyclerViewAdapter).getClickedTimeList()
            menuListener?.setClickedTime(clickedTime)
        }.onFailure {
            Logger.w("NewsV2Activity", "Failed to save clickedTime")
        }
        super.onPause()
    }

    /**
     * System bars can come back while the window lacks focus, so they are hidden again each time
     * focus returns.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            window?.decorView?.let { Util.setSystemUiVisibility(it) }
        }
    }

    override fun finish() {
        super.finish()
        // Passing 0, 0 removes the close animation.
        overridePendingTransition(0, 0)
        orientationHelper.destroy()
    }

    override fun onDestroy() {
        frameLayout.removeAllViews()
        // A rotation recreates the screen (its state is saved and restored): that is no close.
        if (!isChangingConfigurations) buttonClickedListener?.onClose()
        instance = null
        super.onDestroy()
    }

    /**
     * The page index is always saved. The overlay's state, type and orientation lock are saved
     * only while an overlay is showing, which matches what restoreState reads.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putInt(KEY_PAGE_INDEX, pageIndex)
        showingView?.let {
            it.onSaveInstanceState(outState)
            outState.putString(KEY_SHOWING_VIEW_TYPE, it.viewType.value)
            outState.putInt(KEY_ACTIVITY_ORIENTATION, currentOrientation)
            if (it is NewsV2FullScreenView) {
                outState.putString(KEY_FULLSCREEN_VIEW_ORIENTATION, it.orientation)
            }
        }
        super.onSaveInstanceState(outState)
    }

    /**
     * Hands the url to any app that handles ACTION_VIEW; failures such as no matching app are only
     * logged.
     */
    fun openExternalBrowser(url: String) {
        val intent = Intent(Intent.ACTION_VIEW).apply {
            data = Uri.parse(url)
        }
        try {
            startActivity(intent)
        } catch (e: Exception) {
            Logger.w("[NewsV2Activity] openExternalBrowser() \ne: ${e.message}")
        }
    }

    /**
     * viewType picks the target: "frame" and "fullscreen" become overlays tracked in showingView,
     * "external" goes to the system, "inappbrowser" to the in-app browser. Any other value does
     * nothing.
     */
    fun addView(viewType: String, url: String, showBackButton: Boolean = true, forced: Boolean = data.isForced, orientation: String = "") {
        when (viewType) {
            "frame" -> {
                val view = NewsV2FrameView(this, forced, url, basePostData, showBackButton)
                view.setOnButtonClickListener(object : NewsV2View.ButtonClickListener {
                    override fun onBack() {
                        removeFrameView()
                    }
                })
                showingView = view
                frameLayout.addView(view)
            }
            "fullscreen" -> {
                val view = NewsV2FullScreenView(this, url, basePostData, showBackButton, orientation)
                view.setOnButtonClickListener(object : NewsV2View.ButtonClickListener {
                    override fun onBack() {
                        removeFullscreenView()
                    }
                })
                showingView = view
                fullscreenLayout.addView(view)
            }
            "external" -> {
                openExternalBrowser(url)
            }
            "inappbrowser" -> {
                // An empty url is ignored. The browser is opened with the core init context, and
                // its result is only logged.
                if (url.isEmpty()) return
                InAppBrowser.show(
                    HiveCoreInitializer.initContext,
                    InAppBrowserData(url, true),
                    object : InAppBrowser.InAppBrowserListener {
                        override fun onInAppBrowser(result: ResultAPI) {
                            Logger.d("[Promotion] InAppBrowser resultAPI = $result")
                        }
                    })
            }
        }
    }

    /**
     * Reads the scheme's parameters: a missing type gives "" (nothing opens), a missing
     * back_button counts as "y", and only an exact "y" shows the back button. The url is
     * percent-decoded, so "a%20b+c" becomes "a b c", since URLDecoder also turns '+' into a space.
     */
    fun addView(scheme: Scheme) {
        val parameter:Map<String, String> = scheme.parameter
        val type:String = parameter.getOrElse("type") {""}
        val showBackButton:Boolean = parameter.getOrElse("back_button") {"y"} == "y"
        var url:String = parameter.getOrElse("url") {""}
        if(url.isNotBlank()) url = URLDecoder.decode(url, "UTF-8")
        addView(type, url, showBackButton)
    }

    /**
     * The isInitialized guard lets this run before onCreate has found the layout. It acts only
     * while the layout has a child, and then clears showingView.
     */
    fun removeFrameView() {
        if (this::frameLayout.isInitialized) {
            if (frameLayout.childCount >= 1) {
                frameLayout.removeView(showingView)
                showingView = null
            }
        }
    }

    /**
     * Also unlocks the orientation, which resets currentOrientation to -99, since fullscreen views
     * can lock it.
     */
    fun removeFullscreenView() {
        if (this::fullscreenLayout.isInitialized) {
            if (fullscreenLayout.childCount >= 1) {
                fullscreenLayout.removeView(showingView)
                showingView = null
                unlockOrientation()
            }
        }
    }

    /**
     * Jumps to the first menu whose promotionType is "fixed_offerwall": closes both overlays,
     * shows that menu's fragment and rebuilds the tabs with it selected. Returns false when there
     * is no such menu or navigation is null.
     */
    fun showOfferwall(): Boolean {
        navigation?.menuList?.forEachIndexed { index, promotion ->
            if(promotion.promotionType == "fixed_offerwall") {
                removeFrameView()
                removeFullscreenView()
                pageIndex = index
                changeFragment(pageIndex)
                initTabLayout(pageIndex)
                return true
            }
        }
        return false
    }

    /**
     * Sent inside the intent's "bundle" extra under the key "data". isForced hides the bottom bar,
     * and type is passed to ForceListener.
     */
    @Parcelize
    data class Data (
        val isForced: Boolean,
        val type: String,
        val menu: String?,
        val isPortrait: Boolean
        ) : Parcelable

    interface OnViewListener {
        fun onView()
    }

    /**
     * onClose is called from onDestroy unless the screen is being recreated.
     */
    interface ButtonClickedListener {
        fun onBanner(banner: BannerList.Banner)
        fun onClose()
    }

    /**
     * onClickedForceButton receives data.type just before the screen finishes.
     */
    interface ForceListener {
        fun getSavedForceTime(key: String): String

        fun onClickedForceButton(key: String?)
    }

    /**
     * getClickedTime feeds the tab adapter; setClickedTime receives the adapter's list in onPause.
     */
    interface MenuListener {
        fun getClickedTime(): JSONObject?

        fun setClickedTime(data: JSONObject?)
    }

    /**
     * Hides every visible fragment in the manager, not only news fragments, then shows the one
     * whose tag is the selected menu's id. An index out of range gives the tag "null".
     */
    fun changeFragment(position: Int) {
        val transaction = supportFragmentManager.beginTransaction()
        supportFragmentManager.fragments.forEach {
            if (!it.isHidden) {
                transaction.hide(it)
            }
        }

        // Fragments are found by their menu's id (see initFragment), not by the tab index.
        val selectedFragment = supportFragmentManager.findFragmentByTag(navigation?.menuList?.getOrNull(position)?.id.toString())
        if (selectedFragment != null) {
            transaction.show(selectedFragment)
        }
        transaction.commit()
    }

}
