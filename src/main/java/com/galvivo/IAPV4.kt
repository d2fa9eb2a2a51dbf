package com.galvivo

import com.galvivo.core.HiveKeys
import com.galvivo.core.put
import com.galvivo.iapv4.IapV4Impl
import com.galvivo.standalone.HiveLifecycle
import org.json.JSONObject

/**
 * The purchases as the game calls them, each handed on to the purchase core (IapV4Impl), and their
 * types: the markets, products, receipts and the listeners each market answers.
 */
object IAPV4 {

    /** Asks the server for its markets and reports those present here; a list of one selects it. */
    @JvmStatic
    fun marketConnect(listener: IAPV4MarketInfoListener) = IapV4Impl.marketConnect(listener)

    /** Selects one market of the last marketConnect's list; the calls below go to it. */
    @JvmStatic
    fun setMarketSelection(type: IAPV4Type) = IapV4Impl.setMarketSelection(type)

    @JvmStatic
    fun getProductInfo(listener: IAPV4ProductInfoListener) = IapV4Impl.getProductInfo(listener)

    @JvmStatic
    fun purchase(marketPid: String, iapPayload: String?, quantity: Int, listener: IAPV4PurchaseListener) =
        IapV4Impl.purchase(marketPid, iapPayload, quantity, listener)

    /** A purchase that repays the refund refundIndex (repayment). */
    @JvmStatic
    fun voidPurchase(marketPid: String, iapPayload: String?, quantity: Int, refundIndex: Int, listener: IAPV4PurchaseListener) =
        IapV4Impl.purchase(marketPid, iapPayload, quantity, IapV4Impl.InnerPurchaseListener(true, refundIndex, listener))

    @JvmStatic
    fun restore(listener: IAPV4RestoreListener) = IapV4Impl.restore(listener)

    @JvmStatic
    fun transactionFinish(marketPid: String, listener: IAPV4TransactionFinishListener) =
        IapV4Impl.transactionFinish(marketPid, listener)

    /** A market; value is its market_id on the server. */
    enum class IAPV4Type(val value: Int, val displayName: String) {
        NOT_SELECTED(0, "NotSelected"),
        GOOGLE_PLAYSTORE(1, "GooglePlayStore"),
        ONESTORE(2, "OneStore"),
        LEBI(3, "Lebi"),
        HIVESTORE(4, "HiveStore");

        companion object {
            @JvmStatic
            fun findValue(value: Int): IAPV4Type = values().firstOrNull { it.value == value } ?: NOT_SELECTED
        }
    }

    /** A product as the server lists it; a JSON without market_pid throws. */
    class IAPV4Product(json: String) {
        private val jsonObject = JSONObject(json)
        val marketPid: String = jsonObject.getString(HiveKeys.KEY_market_pid.value)
        val title: String = jsonObject.optString("title")
        val productDescription: String = jsonObject.optString("description")
        val currency: String = jsonObject.optString("currency")
        val price: Double = jsonObject.optDouble("price", 0.0)
        val displayPrice: String = jsonObject.optString("display_price")
        var originalMarketJson: String = ""

        fun toJSON(): JSONObject = JSONObject(jsonObject.toString()).put("original_market_json", originalMarketJson)

        override fun toString(): String = "IAPV4Product: ${toJSON()}"
    }

    class IAPV4PurchaseParam(var marketPid: String, var iapPayload: String? = null)

    /** A purchase the market confirmed; each market's receipt adds its own fields. */
    abstract class IAPV4Receipt(val type: IAPV4Type, val product: IAPV4Product, quantity: Int = 1) {
        protected val account: HiveLifecycle.HiveAccount = HiveLifecycle.account

        abstract var iapPayload: String?
            protected set
        open val isRestore: Boolean = false
        open val quantity: Int = quantity
        abstract val hiveiapReceipt: String?
        abstract val uniqueId: String
        abstract val purchaseLog: JSONObject
        abstract var bypassInfo: String
            protected set

        /** The receipt's fields as the game's server verifies them, Base64 of its JSON. */
        protected fun setBypassInfo(): String =
            android.util.Base64.encodeToString(toJSON().toString().toByteArray(), android.util.Base64.NO_WRAP)

        open fun toJSON(): JSONObject = JSONObject().also { json ->
            json.put(HiveKeys.KEY_market_id, type.value)
            json.put(HiveKeys.KEY_market_pid, product.marketPid)
            json.put(HiveKeys.KEY_iap_payload, iapPayload)
            json.put(HiveKeys.KEY_quantity, quantity)
            json.put(HiveKeys.KEY_hiveiap_receipt, hiveiapReceipt)
        }

        override fun toString(): String = "IAPV4Receipt type: $type, product: ${product.marketPid}, uniqueId: $uniqueId"
    }

    interface IAPV4MarketInfoListener {
        fun onIAPV4MarketInfo(result: ResultAPI, iapV4TypeList: ArrayList<IAPV4Type>?)
    }

    interface IAPV4ProductInfoListener {
        fun onIAPV4ProductInfo(result: ResultAPI, iapV4ProductList: ArrayList<IAPV4Product>?, balance: Int)
    }

    interface IAPV4PurchaseListener {
        fun onIAPV4Purchase(result: ResultAPI, iapV4Receipt: IAPV4Receipt?)
    }

    interface IAPV4RestoreListener {
        fun onIAPV4Restore(result: ResultAPI, iapv4ReceiptList: ArrayList<IAPV4Receipt>?)
    }

    interface IAPV4TransactionFinishListener {
        fun onIAPV4TransactionFinish(result: ResultAPI, marketPid: String)
    }

    interface IAPV4TransactionMultiFinishListener {
        fun onIAPV4TransactionMultiFinish(resultList: ArrayList<ResultAPI>, marketPidList: ArrayList<String>)
    }

    interface IAPV4BalanceInfoListener {
        fun onIAPV4Balance(result: ResultAPI, balance: Int)
    }
}
