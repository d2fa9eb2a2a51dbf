/*
 * Base class for store integrations: it holds the init flag and the cached consumable and
 * subscription product maps. Its open methods answer with a not-supported result (-2,
 * IAPV4NotSupportedMarket) unless a subclass overrides them. Subclasses gather their store
 * products and pass them to internalProductInfo or internalSubscriptionProductInfo. Those methods
 * send the products to IapV4Network.product, store the returned products keyed by marketPid, and
 * then fetch the balance. Only after that do they call the listener on the main looper.
 * getProductInfo(marketPid) reads those caches, so it returns null until one of the fetches has
 * succeeded with at least one product.
 */
package com.galvivo.iapv4

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.os.Looper
import com.galvivo.IAPV4.IAPV4BalanceInfoListener
import com.galvivo.IAPV4.IAPV4MarketInfoListener
import com.galvivo.IAPV4.IAPV4Product
import com.galvivo.IAPV4.IAPV4ProductInfoListener
import com.galvivo.IAPV4.IAPV4PurchaseListener
import com.galvivo.IAPV4.IAPV4PurchaseParam
import com.galvivo.IAPV4.IAPV4RestoreListener
import com.galvivo.IAPV4.IAPV4TransactionFinishListener
import com.galvivo.IAPV4.IAPV4TransactionMultiFinishListener
import com.galvivo.ResultAPI
import com.galvivo.core.HiveKeys
import com.galvivo.core.put
import com.galvivo.iapv4.IapV4Impl.IAPV4Market
import com.galvivo.logger.LoggerImpl
import com.galvivo.standalone.HiveLifecycle
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

abstract class BaseMarketAPI {
    private var marketUserId: String? = null
    private var isInitialized = false

    /**
     * Both maps stay null until a successful product request. Each is replaced as a whole on every
     * later success.
     */
    private var consumableProductList: HashMap<String, IAPV4Product>? = null
    private var subscriptionProductList: HashMap<String, IAPV4Product>? = null
    /**
     * Calling this lambda routes the interwork iap-updated URI through HiveLifecycle.onProcessUri.
     */
    val interworkIapUpdatedListener: () -> Unit = {
        HiveLifecycle.onProcessUri("interwork://hive/iapupdated")
    }

    open fun getMarketUserId(): String? = marketUserId

    fun isInitialized(): Boolean = isInitialized
    fun setInitialized(initialized: Boolean) {
        isInitialized = initialized
    }

    /**
     * Checks the consumable map first and then the subscription map. If a marketPid is in both,
     * the consumable entry wins.
     */
    fun getProductInfo(marketPid: String): IAPV4Product? {
        LoggerImpl.d("[HiveIAP] getProductInfo (marketPid) :$marketPid")
        // A map that is null or empty counts as not loaded, so nothing is looked up until a fetch
        // has cached products.
        if (!isGetConsumableProductList() && !isGetSubscriptionProductList()) {
            LoggerImpl.w(null, "[HiveIAP] getProductInfo error : product list is null. plz first getProductInfo()")
            return null
        }

        var product: IAPV4Product? = null
        val consumableProductMap = consumableProductList
        if (isGetConsumableProductList() && consumableProductMap != null) {
            product = consumableProductMap[marketPid]
        }
        if (product != null) return product

        if (isGetSubscriptionProductList()) {
            val subscriptionProductMap = subscriptionProductList
            if (subscriptionProductMap != null)
                product = subscriptionProductMap[marketPid]
        }

        if (product != null) return product
        LoggerImpl.w("[HiveIAP] getProductInfo error : product list is null. plz first getProductInfo()")
        return null
    }

    abstract fun getProductInfo(listener: IAPV4ProductInfoListener)

    /**
     * Default for stores without this feature: the listener gets the -2 not-supported result, a
     * null product list and a balance of 0.
     */
    open fun getMarketProductInfo(marketPidList: ArrayList<String>?, listener: IAPV4ProductInfoListener) {
        LoggerImpl.w(null, "[HiveIAP] NotSupportMarket getMarketProductInfo")
        listener.onIAPV4ProductInfo(ResultAPI(-2, ResultAPI.Code.IAPV4NotSupportedMarket, "[HiveIAP] HIVEIAP_NOT_SUPPORTED"), null, 0)
    }

    open fun getSubscriptionProductInfo(listener: IAPV4ProductInfoListener) {
        LoggerImpl.w(null, "[HiveIAP] NotSupportMarket getSubscriptionProductInfo")
        listener.onIAPV4ProductInfo(ResultAPI(-2, ResultAPI.Code.IAPV4NotSupportedMarket, "[HiveIAP] HIVEIAP_NOT_SUPPORTED"), null, 0)
    }

    abstract fun marketConnect(listener: IAPV4MarketInfoListener)
    abstract fun purchase(marketPid: String, iapPayload: String?, quantity: Int, listener: IAPV4PurchaseListener)
    open fun purchaseSubscription(param: IAPV4PurchaseParam, listener: IAPV4PurchaseListener) {
        LoggerImpl.w(null, "[HiveIAP] NotSupportMarket purchaseSubscription")
        listener.onIAPV4Purchase(ResultAPI(-2, ResultAPI.Code.IAPV4NotSupportedMarket, "[HiveIAP] HIVEIAP_NOT_SUPPORTED"), null)
    }

    abstract fun restore(listener: IAPV4RestoreListener)
    open fun restoreSubscription(listener: IAPV4RestoreListener) {
        LoggerImpl.w(null, "[HiveIAP] NotSupportMarket restoreSubscription")
        listener.onIAPV4Restore(ResultAPI(-2, ResultAPI.Code.IAPV4NotSupportedMarket, "[HiveIAP] HIVEIAP_NOT_SUPPORTED"), null)
    }

    abstract fun transactionFinish(marketPid: String, listener: IAPV4TransactionFinishListener)
    /**
     * Reports one not-supported result per marketPid. For example, 3 pids give 3 results. An empty
     * list still yields a single result, so the listener never receives an empty result list.
     */
    open fun transactionMultiFinish(marketPidList: ArrayList<String>, listener: IAPV4TransactionMultiFinishListener) {
        LoggerImpl.w(null, "[HiveIAP] NotSupportMarket transactionMultiFinish")
        val resultList = ArrayList<ResultAPI>()
        if (marketPidList.isNotEmpty()) {
            for (i in 0 until marketPidList.size) {
                resultList.add(ResultAPI(-2, ResultAPI.Code.IAPV4NotSupportedMarket, "[HiveIAP] HIVEIAP_NOT_SUPPORTED"))
            }
        } else {
            resultList.add(ResultAPI(-2, ResultAPI.Code.IAPV4NotSupportedMarket, "[HiveIAP] HIVEIAP_NOT_SUPPORTED"))
        }
        listener.onIAPV4TransactionMultiFinish(resultList, marketPidList)
    }

    /**
     * Must be assigned before it is read. isMarketValueInitialized lets callers check this first
     * and avoid UninitializedPropertyAccessException.
     */
    lateinit var market: IAPV4Market
    fun isMarketValueInitialized(): Boolean = this::market.isInitialized

    open fun showMarketSelection(listener: IAPV4MarketInfoListener) {
        LoggerImpl.w(null, "[HiveIAP] NotSupportMarket showPayment")
        listener.onIAPV4MarketInfo(ResultAPI(-2, ResultAPI.Code.IAPV4NotSupportedMarket, "[HiveIAP] HIVEIAP_NOT_SUPPORTED"), null)
    }

    open fun getBalanceInfo(listener: IAPV4BalanceInfoListener) {
        LoggerImpl.w(null, "[HiveIAP] NotSupportMarket balance")
        listener.onIAPV4Balance(ResultAPI(-2, ResultAPI.Code.IAPV4NotSupportedMarket, "[HiveIAP] HIVEIAP_NOT_SUPPORTED"), 0)
    }

    open fun showCharge(listener: IAPV4BalanceInfoListener) {
        LoggerImpl.w(null, "[HiveIAP] NotSupportMarket showCharge")
        listener.onIAPV4Balance(ResultAPI(-2, ResultAPI.Code.IAPV4NotSupportedMarket, "[HiveIAP] HIVEIAP_NOT_SUPPORTED"), 0)
    }

    open fun onResume(activity: Activity): Unit {}
    open fun onPause(activity: Activity) {}
    /**
     * Clears the init flag, so the store must be marked initialized again after the activity is
     * recreated.
     */
    open fun onDestroy(activity: Activity) {
        isInitialized = false
    }

    open fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {}

    // Not supported by default; reports -96 to the listener.
    open fun showInAppMessages(categoryId: Int, listener: ((Int) -> Unit)? = null) {
        LoggerImpl.w(null, "[HiveIAP] NotSupportMarket showInAppMessages")
        listener?.invoke(-96)
    }

    /**
     * True only when the map exists and holds at least one product.
     */
    fun isGetConsumableProductList(): Boolean {
        return consumableProductList?.isNotEmpty() == true
    }

    fun isGetSubscriptionProductList(): Boolean {
        return subscriptionProductList?.isNotEmpty() == true
    }

    // Sends the market products to the server and caches the returned product list
    protected fun <T : MarketProduct> internalProductInfo(subLogTag: String, baseStoreProducts: ArrayList<T>?, listener: IAPV4ProductInfoListener) {
        LoggerImpl.d("[HiveIAP] internal $subLogTag productInfo")
        // Every listener call from this method is posted here, so it runs on the main looper
        // whatever thread the network callback uses.
        val mainHandler = Handler(Looper.getMainLooper())

        val body = JSONObject()
        val productInfoArray = JSONArray()
        try {
            // A null product list leaves the array empty, and an empty list is still sent to the
            // server.
            baseStoreProducts?.forEach { productInfo: T ->
                productInfoArray.put(productInfo.toJSONObject())
            }
            body.put(HiveKeys.KEY_market_product_list, productInfoArray)
        } catch (e: JSONException) {
            LoggerImpl.w("[HiveIAP] $subLogTag productInfo Error : $e")
            mainHandler.post {
                listener.onIAPV4ProductInfo(ResultAPI(-1, ResultAPI.Code.IAPV4ProductInfoJsonException, "[HiveIAP] $subLogTag productInfo Error : $e"), null, 0)
            }
            return
        }

        IapV4Network.product( "consumable", body) { resultAPI, networkRequest, iapV4Products ->
            LoggerImpl.d("[HiveIAP] onRequestNetworkTaskListener REQUEST_PRODUCT")
            // A failed response or a null product list is passed to the listener with the network
            // result, a null list and a balance of 0. The cache is left unchanged.
            if (!networkRequest.response.isSuccess || iapV4Products == null) {
                LoggerImpl.w("[HiveIAP] $subLogTag REQUEST_PRODUCT error: $resultAPI")
                mainHandler.post { listener.onIAPV4ProductInfo(resultAPI, null, 0) }
                return@product
            }
            LoggerImpl.d("[HiveIAP] $subLogTag ProductInfo REQUEST_PRODUCT was successful.")
            val productList = HashMap<String, IAPV4Product>()
            // Each server product gets the JSON of the local product with the same marketPid, or
            // an empty string if none matches. Products are keyed by marketPid, so a repeated pid
            // keeps the last one.
            iapV4Products.forEach { product ->
                val orgJsonStr = baseStoreProducts?.find { baseStoreProduct ->
                    baseStoreProduct.marketPid == product.marketPid
                }?.toJSONObject()?.toString() ?: ""
                product.originalMarketJson = orgJsonStr
                productList[product.marketPid] = product
            }
            // The new map replaces the previous consumable cache before the listener is told, so
            // getProductInfo sees it at once.
            consumableProductList = productList

            // try to get BalanceInfo
            IapV4Impl.getBalanceInfo(object : IAPV4BalanceInfoListener {
                override fun onIAPV4Balance(result: ResultAPI, balance: Int) {
                    mainHandler.post { listener.onIAPV4ProductInfo(resultAPI, iapV4Products, balance) }
                }
            })
        }
    }

    /**
     * Same steps as internalProductInfo, but the request is tagged "subscription" and the results
     * fill subscriptionProductList.
     */
    protected fun <T : MarketProduct> internalSubscriptionProductInfo(subLogTag: String, baseStoreProducts: ArrayList<T>?, listener: IAPV4ProductInfoListener) {
        LoggerImpl.d("[HiveIAP] internal $subLogTag productInfo")
        val mainHandler = Handler(Looper.getMainLooper())

        val body = JSONObject()
        val productInfoArray = JSONArray()
        try {
            baseStoreProducts?.forEach { productInfo: T ->
                productInfoArray.put(productInfo.toJSONObject())
            }
            body.put(HiveKeys.KEY_market_product_list, productInfoArray)
        } catch (e: JSONException) {
            LoggerImpl.w("[HiveIAP] $subLogTag productInfo Error : $e")
            mainHandler.post {
                listener.onIAPV4ProductInfo(ResultAPI(-1, ResultAPI.Code.IAPV4ProductInfoJsonException, "[HiveIAP] $subLogTag productInfo Error : $e"), null, 0)
            }
            return
        }

        // Error handling matches the consumable path: a failed response or a null list leaves the
        // subscription cache untouched.
        IapV4Network.product("subscription", body) { resultAPI, networkRequest, iapV4Products ->
            LoggerImpl.i("[HiveIAP] onRequestNetworkTaskListener REQUEST_PRODUCT")
            if (!networkRequest.response.isSuccess || iapV4Products == null) {
                LoggerImpl.w("[HiveIAP] $subLogTag REQUEST_PRODUCT error: $resultAPI")
                mainHandler.post { listener.onIAPV4ProductInfo(resultAPI, null, 0) }
                return@product
            }
            LoggerImpl.d("[HiveIAP] $subLogTag ProductInfo REQUEST_PRODUCT was successful.")
            val productList = HashMap<String, IAPV4Product>()
            iapV4Products.forEach { product ->
                val orgJsonStr = baseStoreProducts?.find { baseStoreProduct ->
                    baseStoreProduct.marketPid == product.marketPid
                }?.toJSONObject()?.toString() ?: ""
                product.originalMarketJson = orgJsonStr
                productList[product.marketPid] = product
            }
            // Replaces only the subscription cache. The consumable map keeps whatever it held.
            subscriptionProductList = productList

            // try to get BalanceInfo
            IapV4Impl.getBalanceInfo(object : IAPV4BalanceInfoListener {
                override fun onIAPV4Balance(result: ResultAPI, balance: Int) {
                    mainHandler.post { listener.onIAPV4ProductInfo(resultAPI, iapV4Products, balance) }
                }
            })
        }
    }
}
