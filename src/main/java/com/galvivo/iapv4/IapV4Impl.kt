package com.galvivo.iapv4

import com.galvivo.Analytics
import com.galvivo.IAPV4
import com.galvivo.ResultAPI
import com.galvivo.logger.LoggerImpl
import org.json.JSONArray
import org.json.JSONObject

/**
 * The purchase core as the markets reach it: the selected market, the balance, and the hand-over
 * of each market's result to the caller's listener.
 */
object IapV4Impl {

    /** market_id of the selected market; 0 when none is selected. */
    var selectedMarket_2: Int = 0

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
