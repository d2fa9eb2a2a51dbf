package com.galvivo.core

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import java.util.Locale

/** What the device says: its language and its network. */
object Platform {
    /** The device's language code, e.g. "en"; null when the locale has none. */
    fun getLanguage(): String? = Locale.getDefault().language.ifBlank { null }

    /** The OS name the servers know this platform by. */
    fun getPlatform(): String = "android"

    /** "wifi", "mobile", "ethernet", "other", or "notConnected" when no network is up. */
    fun readNetworkType(): String = try {
        val cm = HiveCoreInitializer.initContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val caps = cm.getNetworkCapabilities(cm.activeNetwork)
        when {
            caps == null -> "notConnected"
            caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "wifi"
            caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "mobile"
            caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> "ethernet"
            else -> "other"
        }
    } catch (e: Exception) {
        "unknown"
    }
}
