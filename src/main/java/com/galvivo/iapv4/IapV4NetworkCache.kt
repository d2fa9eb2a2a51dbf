package com.galvivo.iapv4

import org.json.JSONArray
import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap

/**
 * Keeps the last market and product lists the server sent, per pid type, so a request can send its
 * cache date and the server may answer with no list when nothing changed.
 */
internal object IapV4NetworkCache {
    data class CachedSpec(val pidType: String)

    private class Cached(val list: JSONArray, val date: String)

    private val markets = ConcurrentHashMap<CachedSpec, Cached>()
    private val products = ConcurrentHashMap<CachedSpec, Cached>()
    private val marketProducts = ConcurrentHashMap<CachedSpec, String>()

    fun getCachedMarketUpdateDate(spec: CachedSpec): Any? = markets[spec]?.date

    /** A list from the server replaces the cache; no list means the cached one still holds. */
    fun compareMarketList(spec: CachedSpec, marketList: JSONArray?): JSONArray? {
        if (marketList != null && marketList.length() > 0) {
            markets[spec] = Cached(marketList, (System.currentTimeMillis() / 1000).toString())
            return marketList
        }
        return markets[spec]?.list
    }

    /** When the store's own products changed, the cached server products no longer match them. */
    fun compareMarketProducts(spec: CachedSpec, marketProductInfo: JSONObject?) {
        val current = marketProductInfo?.toString() ?: ""
        if (marketProducts.put(spec, current) != current) products.remove(spec)
    }

    fun getCachedProductUpdateDate(spec: CachedSpec): Any? = products[spec]?.date

    fun compareProductProducts(spec: CachedSpec, productList: JSONArray?, updateDate: String): JSONArray? {
        if (productList != null && productList.length() > 0) {
            products[spec] = Cached(productList, updateDate)
            return productList
        }
        return products[spec]?.list
    }

    fun removeCachedProducts(spec: CachedSpec) {
        products.remove(spec)
    }
}
