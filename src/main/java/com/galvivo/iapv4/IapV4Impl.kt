package com.galvivo.iapv4

import com.galvivo.Analytics
import com.galvivo.IAPV4
import com.galvivo.ResultAPI
import com.galvivo.core.HiveKeys
import com.galvivo.core.put
import com.galvivo.iapv4.IapV4Network.REQUEST_NETWORK_API
import com.galvivo.logger.LoggerImpl
import com.galvivo.module.HiveModuleManager
import com.galvivo.module.interfaces.iapv4.market.MarketGoogle
import com.galvivo.module.interfaces.iapv4.market.MarketHiveStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * The purchase core: the server's markets that are present here, the selected one that each call
 * goes to, the balance, and the hand-over of each market's result to the caller's listener.
 */
object IapV4Impl {

    /** market_id of the selected market; 0 when none is selected. */
    var selectedMarketId: Int = 0

    /** The server's entries, from the last marketConnect, of the markets whose module is registered. */
    private var markets: List<IAPV4Market> = emptyList()

    private val marketModules = mapOf(
        IAPV4.IAPV4Type.GOOGLE_PLAYSTORE to MarketGoogle::class.java,
        IAPV4.IAPV4Type.HIVESTORE to MarketHiveStore::class.java
    )

    /** The market of the registered module for a market type; null when none is registered. */
    private fun marketOf(type: IAPV4.IAPV4Type): BaseMarketAPI? =
        (marketModules[type]?.let { HiveModuleManager.getHiveModule(it.name) } as? IapV4Module)?.getMarketModuleInstance()

    private fun selectedMarket(): BaseMarketAPI? = marketOf(IAPV4.IAPV4Type.findValue(selectedMarketId))

    private fun noMarket() = ResultAPI(-5, ResultAPI.Code.IAPV4FailMarketConnect, "[HiveIAP] no market selected: marketConnect first")

    fun marketConnect(listener: IAPV4.IAPV4MarketInfoListener) {
        IapV4Network.market("consumable") { result, _, list, _ ->
            selectedMarketId = 0
            markets = list.orEmpty().filter { marketOf(it.iapType) != null }
            LoggerImpl.d("[HiveIAP] marketConnect: $result, $markets")
            when {
                !result.isSuccess -> listener.onIAPV4MarketInfo(result, null)
                markets.isEmpty() -> listener.onIAPV4MarketInfo(ResultAPI(-8, ResultAPI.Code.IAPV4EmptyMarketList, "[HiveIAP] no market of the list is present"), null)
                markets.size == 1 -> setMarketSelection(markets[0].iapType, listener)
                else -> listener.onIAPV4MarketInfo(result, ArrayList(markets.map { it.iapType }))
            }
        }
    }

    /** Selects the market from the server's entry and connects it; a type not in the list selects none. */
    fun setMarketSelection(type: IAPV4.IAPV4Type, listener: IAPV4.IAPV4MarketInfoListener = object : IAPV4.IAPV4MarketInfoListener {
        override fun onIAPV4MarketInfo(result: ResultAPI, iapV4TypeList: ArrayList<IAPV4.IAPV4Type>?) =
            LoggerImpl.d("[HiveIAP] setMarketSelection $type: $result")
    }) {
        val entry = markets.firstOrNull { it.iapType == type }
        selectedMarketId = entry?.iapType?.value ?: 0
        val market = selectedMarket()
        if (entry == null || market == null) return listener.onIAPV4MarketInfo(noMarket(), null)
        market.market = entry
        market.marketConnect(listener)
    }

    fun getProductInfo(listener: IAPV4.IAPV4ProductInfoListener) =
        selectedMarket()?.getProductInfo(listener) ?: listener.onIAPV4ProductInfo(noMarket(), null, 0)

    /**
     * The market's purchase between the server's pre-purchase and post-purchase reports (the latter
     * with the receipt, for the revenue); the listener hears the market's result after both.
     */
    fun purchase(marketPid: String, iapPayload: String?, quantity: Int, listener: IAPV4.IAPV4PurchaseListener) {
        val market = selectedMarket() ?: return listener.onIAPV4Purchase(noMarket(), null)
        val order = JSONObject().put(HiveKeys.KEY_market_pid, marketPid).put(HiveKeys.KEY_iap_payload, iapPayload)
            .put(HiveKeys.KEY_quantity, quantity)
        val inner = listener as? InnerPurchaseListener
        val reported = InnerPurchaseListener(inner?.isVoid ?: false, inner?.refundIndex ?: 0, object : IAPV4.IAPV4PurchaseListener {
            override fun onIAPV4Purchase(result: ResultAPI, iapV4Receipt: IAPV4.IAPV4Receipt?) {
                CoroutineScope(Dispatchers.IO).launch {
                    IapV4Network.purchase(REQUEST_NETWORK_API.REQUEST_POST_PURCHASE, iapV4Receipt?.toJSON() ?: order, iapV4Receipt)
                    withContext(Dispatchers.Main) { listener.onIAPV4Purchase(result, iapV4Receipt) }
                }
            }
        })
        CoroutineScope(Dispatchers.IO).launch {
            IapV4Network.purchase(REQUEST_NETWORK_API.REQUEST_PRE_PURCHASE, order)
            withContext(Dispatchers.Main) { market.purchase(marketPid, iapPayload, quantity, reported) }
        }
    }

    fun restore(listener: IAPV4.IAPV4RestoreListener) =
        selectedMarket()?.restore(listener) ?: listener.onIAPV4Restore(noMarket(), null)

    fun transactionFinish(marketPid: String, listener: IAPV4.IAPV4TransactionFinishListener) =
        selectedMarket()?.transactionFinish(marketPid, listener) ?: listener.onIAPV4TransactionFinish(noMarket(), marketPid)

    /** Only a balance market keeps a balance; no market in this build does. */
    fun getBalanceInfo(listener: IAPV4.IAPV4BalanceInfoListener) {
        listener.onIAPV4Balance(ResultAPI(-2, ResultAPI.Code.IAPV4NotSupportedMarket, "[HiveIAP] HIVEIAP_NOT_SUPPORTED"), 0)
    }

    /** The revenue of a receipt for analytics; null when the product has no price. */
    fun createAnalyticsRevenue(receipt: IAPV4.IAPV4Receipt): Analytics.AnalyticsRevenue? {
        if (receipt.product.price <= 0.0) return null
        return Analytics.AnalyticsRevenue().apply {
            transactionId = receipt.uniqueId
            price = receipt.product.price * receipt.quantity
            currency = receipt.product.currency
        }
    }

    fun onPurchaseFinish(result: ResultAPI, receipt: IAPV4.IAPV4Receipt?, listener: IAPV4.IAPV4PurchaseListener) {
        LoggerImpl.d("[HiveIAP] onPurchaseFinish: $result")
        listener.onIAPV4Purchase(result, receipt)
    }

    fun onRestoreFinish(result: ResultAPI, receiptList: ArrayList<IAPV4.IAPV4Receipt>?, listener: IAPV4.IAPV4RestoreListener) {
        LoggerImpl.d("[HiveIAP] onRestoreFinish: $result, ${receiptList?.size}")
        listener.onIAPV4Restore(result, receiptList)
    }

    fun onTransactionFinish(result: ResultAPI, marketPid: String, receipt: IAPV4.IAPV4Receipt?, listener: IAPV4.IAPV4TransactionFinishListener) {
        LoggerImpl.d("[HiveIAP] onTransactionFinish: $result, $marketPid, ${receipt?.uniqueId}")
        listener.onIAPV4TransactionFinish(result, marketPid)
    }

    /** A purchase listener that carries a repayment (void purchase) order. */
    class InnerPurchaseListener(
        val isVoid: Boolean,
        val refundIndex: Int,
        private val listener: IAPV4.IAPV4PurchaseListener
    ) : IAPV4.IAPV4PurchaseListener by listener

    /** One entry of the server's market list. */
    class IAPV4Market(json: String) {
        private val jsonObject = JSONObject(json)
        val iapType: IAPV4.IAPV4Type = IAPV4.IAPV4Type.findValue(jsonObject.getInt("market_id"))
        var licenseKey: String? = null
        val marketPidList: List<String> = toList(jsonObject.optJSONArray("market_pid_list"))
        val marketSubscriptionPidList: List<String> = toList(jsonObject.optJSONArray("market_subscription_pid_list"))

        private fun toList(array: JSONArray?): List<String> = (0 until (array?.length() ?: 0)).map { array!!.getString(it) }

        override fun toString(): String = "IAPV4Market: $iapType $marketPidList $marketSubscriptionPidList"
    }
}
