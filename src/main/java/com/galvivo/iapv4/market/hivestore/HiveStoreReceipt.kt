/*
 * Wraps a HiveStore purchase from a restore-purchase response as an IAPV4 receipt. All fields are
 * copied from the PgReceipt once, at construction. The order id doubles as the receipt's unique
 * id. toString adds each HiveStore field to the base class text.
 */
package com.galvivo.iapv4.market.hivestore

import com.galvivo.IAPV4
import com.galvivo.protocol.iapv4.RestorePurchase
import org.json.JSONObject

class HiveStoreReceipt(product: IAPV4.IAPV4Product, pgReceipt: RestorePurchase.RestorePurchaseResponse.PgReceipt) :
    IAPV4.IAPV4Receipt(IAPV4.IAPV4Type.HIVESTORE, product, 1) {
    val marketPid: String = pgReceipt.marketPid
    val orderId: String = pgReceipt.orderId
    val serverId: String = pgReceipt.serverId
    val vid: String = pgReceipt.vid
    val uid: String = pgReceipt.uid
    val amount: String = pgReceipt.amount
    val currency: String = pgReceipt.currency
    /**
     * The literal text "null" becomes a real null; any other value, including an empty string, is
     * kept as is. Example: "null" gives null, "abc" gives "abc".
     */
    override var iapPayload: String? = when (pgReceipt.iapPayload) {
        "null" -> null
        else -> pgReceipt.iapPayload
    }
        protected set
    override val quantity: Int = pgReceipt.quantity
    override val hiveiapReceipt: String? = pgReceipt.hiveiapReceipt
    /**
     * Two receipts for the same order report the same uniqueId.
     */
    override val uniqueId: String = pgReceipt.orderId
    /**
     * Both branches create an empty JSONObject, so the purchase log starts empty.
     */
    override val purchaseLog: JSONObject = runCatching {
        JSONObject()
    }.getOrElse {
        JSONObject()
    }

    // Empty if bypassInfo is originally empty
    override var bypassInfo: String = pgReceipt.bypassInfo
        protected set

    /**
     * Each field is printed on its own indented line after the base output, with a trailing
     * newline.
     */
    override fun toString(): String = StringBuilder(super.toString()).also {
        it.append("\n    marketPid: $marketPid")
        it.append("\n    orderId: $orderId")
        it.append("\n    serverId: $serverId")
        it.append("\n    vid: $vid")
        it.append("\n    uid: $uid")
        it.append("\n    amount: $amount")
        it.append("\n    currency: $currency")
        it.append("\n    iapPayload: $iapPayload")
        it.append("\n    quantity: $quantity")
        it.append("\n    hiveiapReceipt: $hiveiapReceipt")
        it.append("\n    bypassInfo: $bypassInfo")
        it.append("\n")
    }.toString()
}
