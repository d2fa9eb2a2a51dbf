/*
 * Draws on the banners the constructor was given. A re-created fragment no longer has them, so it
 * looks the list up again through the menu id kept in its arguments.
 */
package com.galvivo.promotion.ui.news

import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView

/**
 * A native banner menu: its banners one under another, each the image downloaded for it
 * (NewsV2Activity.downloadBannerList); a tap reports the banner to NewsV2Activity.buttonClickedListener.
 */
class NewsV2BannerFragment : NewsV2Fragment {

    /**
     * This is null after the FragmentManager re-creates the fragment through the no-argument
     * constructor, because it is not stored in the arguments.
     */
    private var bannerList: List<BannerList.Banner>? = null

    constructor() : super()

    constructor(promotion: Navigation.Menu, bannerList: List<BannerList.Banner>?) : super(promotion) {
        this.bannerList = bannerList
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val list = LinearLayout(requireContext()).apply { orientation = LinearLayout.VERTICAL }
        // If there is no menu, or no BannerList under its id, this yields null and the column
        // stays empty.
        val banners = bannerList ?: promotion?.let { NewsV2Activity.bannerLists[it.id]?.bannerList }
        banners?.forEach { banner ->
            list.addView(ImageView(requireContext()).apply {
                adjustViewBounds = true
                // With no stored path for the pid, no image is set. A file that fails to decode
                // gives a null bitmap, so the view stays blank.
                NewsV2Activity.downloadBannerList[banner.pid]?.let { setImageBitmap(BitmapFactory.decodeFile(it)) }
                setOnClickListener { NewsV2Activity.buttonClickedListener?.onBanner(banner) }
            }, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        }
        return ScrollView(requireContext()).apply { addView(list) }
    }
}
