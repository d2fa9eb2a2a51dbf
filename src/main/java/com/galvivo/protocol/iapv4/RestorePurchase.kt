/*
 * Posts to UrlManager.IapV4.restorePurchase. When the server's result is 0, it turns receipt_list
 * into PgReceipt objects on the response.
 */
package com.galvivo.protocol.iapv4

import com.galvivo.core.Logger
import com.galvivo.core.Response
import com.galvivo.protocol.UrlManager
import org.json.JSONObject

class RestorePurchase : IapV4() {
    override val url: String get() = UrlManager.IapV4.restorePurchase

    override fun toResponse(coreResponse: Response) {
        response = RestorePurchaseResponse(coreResponse)
    }

    lateinit var response: RestorePurchaseResponse
        private set

    /** The receipts the payment gateway holds for the player, from "receipt_list". */
    class RestorePurchaseResponse(coreResponse: Response) : IapV4Response(coreResponse) {
        /**
         * This list is empty, never null, when nothing was parsed.
         */
        val pgReceiptList = ArrayList<PgReceipt>()

        init {
            try {
                // Any other result, including -1 after a transport failure, leaves the list empty.
                val list = if (iapV4Result == 0) contentJSONObject.optJSONArray("receipt_list") else null
                // Receipts are added one at a time. If one lacks market_pid or order_id, getString
                // throws, the loop stops there and the receipts already added remain.
                for (i in 0 until (list?.length() ?: 0)) pgReceiptList.add(PgReceipt(list!!.getJSONObject(i)))
            } catch (e: Exception) {
                Logger.protocolLog(e.toString(), Logger.LogType.Warning)
            }
        }

        class PgReceipt(json: JSONObject) {
            val marketPid: String = json.getString("market_pid")
            val orderId: String = json.getString("order_id")
            val serverId: String = json.optString("server_id")
            val vid: String = json.optString("vid")
            val uid: String = json.optString("uid")
            val amount: String = json.optString("amount")
            val currency: String = json.optString("currency")
            /**
             * A missing payload becomes the text "null", not a Kotlin null.
             */
            val iapPayload: String = json.optString("iap_payload", "null")
            val quantity: Int = json.optInt("quantity", 1)
            /**
             * An empty or missing value becomes null.
             */
            val hiveiapReceipt: String? = json.optString("hiveiap_receipt").takeIf { it.isNotEmpty() }
            val bypassInfo: String = json.optString("bypass_info")
        }
    }
}
