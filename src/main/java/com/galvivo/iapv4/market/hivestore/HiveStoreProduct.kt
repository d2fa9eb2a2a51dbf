package com.galvivo.iapv4.market.hivestore

import com.galvivo.iapv4.MarketProduct
import org.json.JSONObject

/** A HiveStore product: the store knows only its pid and type ("consumable" or "subscription"). */
class HiveStoreProduct(marketPid: String, val productType: String) : MarketProduct() {
    init {
        setMarketPid(marketPid)
    }

    override fun toJSONObject(): JSONObject = JSONObject().put("product_id", marketPid).put("type", productType)

    override fun toString(): String = "HiveStoreProduct $marketPid ($productType)"
}
