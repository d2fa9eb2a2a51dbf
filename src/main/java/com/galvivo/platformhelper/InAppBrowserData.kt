package com.galvivo.platformhelper

/**
 * What the in-app browser shows (the internal twin of PlatformHelper.InAppBrowserParam): [url];
 * with [autoRedirectToExternalBrowser], a link to a scheme other than http/https goes to the app
 * that handles it; [navigationColor] ("#RRGGBB") colours the bar; with [urlBarHiding] the bar
 * hides while the page scrolls down.
 */
data class InAppBrowserData(
    val url: String,
    val autoRedirectToExternalBrowser: Boolean,
    val navigationColor: String? = null,
    val urlBarHiding: Boolean = true
)
