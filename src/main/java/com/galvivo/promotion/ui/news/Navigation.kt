package com.galvivo.promotion.ui.news

/**
 * The news screen's menus (tabs), in tab order. A menu's contents say where it is drawn: area
 * "native" with accept "banner" is a banner list (BannerList under the menu's id), area "webview"
 * a page at url. promotionType names fixed menus such as "fixed_notice" and "fixed_offerwall".
 */
class Navigation(val menuList: List<Menu>?) {

    class Menu(
        val id: Int,
        val title: String,
        val promotionType: String,
        val contents: Contents?
    )

    class Contents(
        val area: String,
        val accept: String,
        val url: String = ""
    )
}
