/*
 * Builds a Google Play receipt from a game product, its PlayStoreProduct and a billing Purchase,
 * copying purchase, signature, order and token data into read-only properties at construction.
 * These fields feed the overridden receipt members: a JSON pair of purchase data and signature, a
 * unique id, and the bypass info. toJSON extends the base receipt JSON with these fields plus the
 * account id and server id. toString extends the base text dump in the same way.
 */
package com.galvivo.iapv4.market.google

import com.android.billingclient.api.Purchase
import com.galvivo.IAPV4
import com.galvivo.core.Configuration
import com.galvivo.core.HiveKeys
import com.galvivo.core.put

import org.json.JSONObject

class PlayStoreReceipt(
    product: IAPV4.IAPV4Product,
    playStoreProduct: PlayStoreProduct,
    playStorePurchase: Purchase,
    iapPayload: String? = null,
    isRestore: Boolean = true
) : IAPV4.IAPV4Receipt(IAPV4.IAPV4Type.GOOGLE_PLAYSTORE, product) {

    override var iapPayload: String? = iapPayload
        protected set
    /**
     * Defaults to true when the caller gives no value.
     */
    override val isRestore: Boolean = isRestore

    val purchaseData: String = playStorePurchase.originalJson
    val signature: String = playStorePurchase.signature
    val itemType = playStoreProduct.type
    val orderId = playStorePurchase.orderId
    val packageName: String = playStorePurchase.packageName
    /**
     * Only the first product id of the purchase is kept.
     */
    val productId: String = playStorePurchase.products[0]
    val purchaseTime = playStorePurchase.purchaseTime
    val purchaseState = playStorePurchase.purchaseState
    val developerPayload: String = playStorePurchase.developerPayload
    val token: String = playStorePurchase.purchaseToken
    val gameCurrency = product.currency
    val gamePrice = product.price
    val obfuscatedAccountId = playStorePurchase.accountIdentifiers?.obfuscatedAccountId
    val serverId = Configuration.serverId

    override val quantity: Int = playStorePurchase.quantity
    /**
     * Holds the purchase data and signature as a JSON string, or an empty string if building it
     * throws.
     */
    override val hiveiapReceipt = try {
        val hiveiapReceipt = JSONObject()
        hiveiapReceipt.put(HiveKeys.KEY_purchase_data, purchaseData)
        hiveiapReceipt.put(HiveKeys.KEY_signature, signature)
        hiveiapReceipt.toString()
    } catch (_: Throwable) {
        ""
    }

    // Prefer a non-blank order id, otherwise fall back to the purchase token
    override val uniqueId: String = playStorePurchase.orderId?.takeIf {
        // A whitespace-only order id fails this test, so the purchase token is used as the id
        // instead.
        it.isNotBlank()
    }?.let {
        it
    } ?: playStorePurchase.purchaseToken

    override val purchaseLog: JSONObject

    init {
        purchaseLog = try {
            JSONObject()
        } catch (th: Throwable) {
            JSONObject()
        }
    }

    /**
     * Property initializers run in declaration order, so setBypassInfo sees every field declared
     * above it already set. Moving this line higher would run it before those fields are assigned.
     */
    override var bypassInfo: String = setBypassInfo()
        protected set

    override fun toJSON(): JSONObject {
        val json = super.toJSON()
        json.put(HiveKeys.KEY_purchaseData, purchaseData)
        json.put(HiveKeys.KEY_signature, signature)
        json.put(HiveKeys.KEY_itemType, itemType)
        json.put(HiveKeys.KEY_orderId, orderId)
        json.put(HiveKeys.KEY_packageName, packageName)
        json.put(HiveKeys.KEY_sku, productId)
        json.put(HiveKeys.KEY_developerPayload, developerPayload)
        json.put(HiveKeys.KEY_token, token)
        // Falls back to the account uid when vid is null.
        json.put(HiveKeys.KEY_vid, account.vid ?: account.uid)
        json.put(HiveKeys.KEY_gameCurrency, gameCurrency)
        json.put(HiveKeys.KEY_gamePrice, gamePrice)
        json.put(HiveKeys.KEY_serverId, serverId)
        return json
    }

    override fun toString(): String {
        return StringBuilder(super.toString())
            .append("\n    purchaseData: $purchaseData")
            .append("\n    signature: $signature")
            .append("\n")
            .append("\n    itemType: $itemType")
            .append("\n    orderId: $orderId")
            .append("\n    packageName: $packageName")
            .append("\n    productId: $productId")
            .append("\n    purchaseTime: $purchaseTime")
            .append("\n    purchaseState: $purchaseState")
            .append("\n    developerPayload: $developerPayload")
            .append("\n    token: $token")
            .append("\n    gameCurrency: $gameCurrency")
            .append("\n    gamePrice: $gamePrice")
            .append("\n").toString()
    }
}
