/*
 * Builds the JSON body for a HiveStore payment order and opens the purchase page that posts it.
 * getPaymentOrderPostData reads the app configuration and the signed-in account from
 * HiveLifecycle, adds the caller's product, payload and quantity, and returns the JSON as a
 * string. paymentOrder hands that string, the payment order URL and the caller's listener to
 * HiveStorePurchaseUi and shows it. The helper never calls the listener itself; the purchase page
 * reports the outcome.
 */
package com.galvivo.iapv4.market.hivestore

import android.app.Activity
import com.galvivo.IAPV4
import com.galvivo.core.Configuration
import com.galvivo.core.HiveKeys
import com.galvivo.core.Platform
import com.galvivo.core.put
import com.galvivo.logger.LoggerImpl
import com.galvivo.protocol.UrlManager
import com.galvivo.standalone.HiveLifecycle
import org.json.JSONObject

class HiveStoreHelper(private val hiveActivity: Activity) {

    @Suppress("SameParameterValue")
    private fun getPaymentOrderPostData(marketPid: String, iapPayload: String?, quantity: Int,
                                        isVoid: Boolean = false, refundIndex: Int = 0): String {
        // The two log lines differ: only the first includes the payload.
        LoggerImpl.dL("[HiveIAP] HiveStore getPaymentOrderPostData: $marketPid, $iapPayload")
        LoggerImpl.dR("[HiveIAP] HiveStore getPaymentOrderPostData: $marketPid")
        return JSONObject().also { jsonObject ->
            jsonObject.put(HiveKeys.KEY_market_id, IAPV4.IAPV4Type.HIVESTORE.value)
            jsonObject.put(HiveKeys.KEY_appid, Configuration.appId)
            jsonObject.put(HiveKeys.KEY_hive_country, Configuration.hiveCountry)
            jsonObject.put(HiveKeys.KEY_game_language, Configuration.gameLanguage)
            // vid and uid are only sent when non-blank, so a missing or empty value leaves the key
            // out, while vid_type below is always sent.
            if (!HiveLifecycle.account.vid.isNullOrBlank()) {
                jsonObject.put(HiveKeys.KEY_vid, HiveLifecycle.account.vid)
            }
            if (!HiveLifecycle.account.uid.isNullOrBlank()) {
                jsonObject.put(HiveKeys.KEY_uid, HiveLifecycle.account.uid)
            }
            jsonObject.put(HiveKeys.KEY_vid_type, HiveLifecycle.account.vidType)
            jsonObject.put(HiveKeys.KEY_market_pid, marketPid)
            jsonObject.put(HiveKeys.KEY_server_id, Configuration.serverId)
            jsonObject.put(HiveKeys.KEY_os, Platform.getPlatform())
            // The flag is sent as a number, not a boolean. For example, isVoid=false gives
            // is_repayment 0 and no refund_idx key; isVoid=true with refundIndex 3 gives
            // is_repayment 1 and refund_idx 3.
            jsonObject.put(HiveKeys.KEY_is_repayment, if (isVoid) 1 else 0)
            if (isVoid) {
                jsonObject.put(HiveKeys.KEY_refund_idx, refundIndex)
            }
            // A null payload leaves the key out instead of writing a JSON null.
            iapPayload?.let {
                jsonObject.put(HiveKeys.KEY_iap_payload, iapPayload)
            }
            jsonObject.put(HiveKeys.KEY_quantity, quantity)
            // This is sent as "Y" on every order.
            jsonObject.put(HiveKeys.KEY_manual_finalize, "Y")
        }.toString()
    }

    @Suppress("SameParameterValue")
    fun paymentOrder(marketPid: String, iapPayload: String?, quantity: Int, isVoid: Boolean = false,
                     refundIndex: Int = 0, listener: (Boolean) -> Unit) {
        // The listener is passed through unchanged, so its true/false meaning is the one
        // HiveStorePurchaseUi defines.
        HiveStorePurchaseUi(
            hiveActivity,
            UrlManager.HiveStore.paymentOrder,
            getPaymentOrderPostData(marketPid, iapPayload, quantity, isVoid, refundIndex),
            listener
        ).show()
    }
}
