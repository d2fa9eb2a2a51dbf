package com.galvivo.webview

/** The actions of the SDK's common URL scheme, one per host. */
interface CommonScheme {
    fun getpicture()
    fun gobrowser()
    fun sharesns()
    fun inappbrowser()
    fun sendsms()
}
