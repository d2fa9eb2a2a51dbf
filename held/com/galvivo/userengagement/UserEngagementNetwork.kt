/*
 * Builds and sends two user-engagement requests through Protocol: one redeems a coupon and one
 * requests a deferred match. Each passes the parsed response to the caller's callback. Both
 * methods read account state from HiveLifecycle and settings from Configuration at call time. They
 * fill the request parameters inside a try block, attach the OAuth token when there is one, and
 * then call request. An exception while filling parameters is only logged, and the request still
 * goes out with whatever parameters were set before the exception.
 */
package com.galvivo.userengagement

import com.galvivo.base.Android
import com.galvivo.core.Configuration
import com.galvivo.core.HiveKeys
import com.galvivo.core.Logger
import com.galvivo.core.Platform
import com.galvivo.core.put
import com.galvivo.core.putCI
import com.galvivo.protocol.Protocol
import com.galvivo.protocol.promotionv2.DeferredMatch
import com.galvivo.protocol.userengagement.ConsumeCoupon
import com.galvivo.standalone.HiveLifecycle
import org.json.JSONObject

object UserEngagementNetwork {

    /**
     * Redeems couponCode for the current account; additionalInfo defaults to an empty string and
     * is sent unchanged.
     */
    fun consumeCoupon(
        couponCode: String,
        additionalInfo: String = "",
        callback: ((ConsumeCoupon) -> Unit)
    ) {
        Protocol<ConsumeCoupon>().apply {
            try {
                val vid = HiveLifecycle.account.vid ?: ""
                // A missing or non-numeric vid becomes user 0, e.g. null → "" → toLongOrNull()
                // returns null → 0L.
                val userId = vid.toLongOrNull() ?: 0L

                this.setParam(HiveKeys.KEY_language, Platform.language)
                this.setParam(HiveKeys.KEY_appid, Configuration.appId)
                this.setParam(HiveKeys.KEY_server_id, Configuration.serverId)
                this.setParam(HiveKeys.KEY_coupon, couponCode)
                this.setParam(HiveKeys.KEY_user, userId)
                this.setParam(HiveKeys.KEY_additionalinfo, additionalInfo)
                // The token is set only when the account holds one.
                HiveLifecycle.account.oauthToken?.let {
                    this.setOauthToken(it)
                }

            } catch (e: Exception) {
                Logger.w("Failed consumeCoupon()\nmessage: ${e.message}")
            }
        }.request {
            callback(it)
        }
    }

    fun deferredMatch(
        cssScreenSizeWidth: Int,
        cssScreenSizeHeight: Int,
        callback: ((DeferredMatch) -> Unit)
    ) {
        Protocol<DeferredMatch>().apply {
            try {
                // A null or blank vid is replaced by the literal "-703", so the identifiers object
                // always carries a vid value.
                val vid = HiveLifecycle.account.vid.let {
                    if (it.isNullOrBlank()) "-703" else HiveLifecycle.account.vid
                }
                val vidType = HiveLifecycle.account.vidType
                val deviceId = HiveLifecycle.did
                val identifiers = JSONObject().putCI().apply {
                    put(HiveKeys.KEY_vid, vid)
                    put(HiveKeys.KEY_vid_type, vidType)
                    put(HiveKeys.KEY_uid, HiveLifecycle.account.uid)
                    put(HiveKeys.KEY_world, Configuration.serverId)
                    put(HiveKeys.KEY_did, deviceId)
                    put(HiveKeys.KEY_language, Configuration.gameLanguage)
                    put(HiveKeys.KEY_country, Android.country)
                    // Screen sizes are sent as strings, e.g. 360 → "360".
                    put(HiveKeys.KEY_width, cssScreenSizeWidth.toString())
                    put(HiveKeys.KEY_height, cssScreenSizeHeight.toString())
                    put(HiveKeys.KEY_device, Android.deviceModel)
                    put(HiveKeys.KEY_os_version, Android.OSVersion)
                    put(HiveKeys.KEY_advertising_id, Android.advertisingId)
                    // The boolean is sent as an integer flag: true → 1, false → 0.
                    put(HiveKeys.KEY_is_limit_ad_tracking, if (Android.isLimitAdTracking) 1 else 0)
                }

                val game = JSONObject().apply {
                    put(HiveKeys.KEY_appid, Configuration.appId)
                    put(HiveKeys.KEY_app_version, Android.appVersion)
                    // JSONObject.NULL keeps the key present with a JSON null value, whereas
                    // putting a Kotlin null into an org.json object would remove the key.
                    put(HiveKeys.KEY_lib_version, JSONObject.NULL)
                    put(HiveKeys.KEY_sdk_version, Configuration.sdkVersion)
                }

                // identifiers goes under the user key and game under the game key, each as a
                // nested JSON object.
                this.setParam(HiveKeys.KEY_user, identifiers)
                this.setParam(HiveKeys.KEY_game, game)
                HiveLifecycle.account.oauthToken?.let {
                    this.setOauthToken(it)
                }

            } catch (e: Exception) {
                Logger.w("Failed deferredMatch()\nmessage: ${e.message}")
            }
        }.request {
            callback(it)
        }
    }
}
