package com.galvivo.promotion.ui.news

/**
 * The banners of one native banner menu. A banner's image is the file NewsV2Activity.downloadBannerList
 * holds under its pid.
 */
class BannerList(val bannerList: List<Banner>?) {

    class Banner(val pid: Int)
}
