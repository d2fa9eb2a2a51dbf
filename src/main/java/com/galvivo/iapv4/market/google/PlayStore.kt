/*
 * Connects to Google Play billing, loads one-time and subscription product details into a cache
 * keyed by product id, runs one purchase at a time, and turns the store's purchases into receipts
 * for purchase, restore and consume. Every store call first goes through connect, which answers OK
 * at once when the lazily built client is ready and otherwise starts a connection. purchase stores
 * the listener, payload and pid, and onPurchasesUpdated takes and clears that listener. A receipt
 * needs both the base class's product info and this cache, so product info must be loaded before
 * purchases, restores or consumes can yield receipts.
 */
package com.galvivo.iapv4.market.google

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.galvivo.HiveActivity
import com.galvivo.IAPV4
import com.galvivo.ResultAPI
import com.galvivo.core.HiveCoreInitializer
import com.galvivo.iapv4.BaseMarketAPI
import com.galvivo.iapv4.IapV4Impl
import com.galvivo.logger.LoggerImpl
import java.util.concurrent.ConcurrentHashMap

/**
 * The Google Play market over the Play billing client. Every answer is the billing client's own:
 * only a purchase the store reports as PURCHASED becomes a receipt.
 */
object PlayStore : BaseMarketAPI(), PurchasesUpdatedListener {
    /**
     * Filled by queryProducts and read by purchase and toReceipt; entries are overwritten by later
     * queries and never removed here.
     */
    private val playStoreProducts = ConcurrentHashMap<String, PlayStoreProduct>()
    /**
     * Non-null only while a purchase is pending: purchase refuses a second one with -3, and
     * onPurchasesUpdated clears it before reporting.
     */
    private var purchaseListener: IAPV4.IAPV4PurchaseListener? = null
    /**
     * Payload and pid of the latest purchase; onPurchasesUpdated does not clear them, and the next
     * purchase overwrites them.
     */
    private var purchasePayload: String? = null
    private var purchasePid: String? = null

    /**
     * Built on first use, so initContext is read only then; setListener(this) routes every
     * purchase update to onPurchasesUpdated.
     */
    private val billingClient: BillingClient by lazy {
        BillingClient.newBuilder(HiveCoreInitializer.initContext).setListener(this).enablePendingPurchases().build()
    }

    /**
     * For example, debugMessage "Item unavailable" with code 4 gives "[HiveIAP] PlayStore billing:
     * Item unavailable(4)".
     */
    private fun message(r: BillingResult) = "[HiveIAP] PlayStore billing: ${r.debugMessage}(${r.responseCode})"

    /**
     * When ready, calls back at once with a made-up OK result; otherwise calls back once setup
     * finishes. A disconnect is only logged and fires no callback, and the next call reconnects
     * because isReady is then false.
     */
    private fun connect(callback: (BillingResult) -> Unit) {
        if (billingClient.isReady) {
            return callback(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build())
        }
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) = callback(billingResult)
            override fun onBillingServiceDisconnected() {
                LoggerImpl.w("[HiveIAP] PlayStore billing service disconnected")
            }
        })
    }

    /**
     * The initialized flag follows the connect result, so a failed connect leaves the market
     * uninitialized and reports -5 with no market list.
     */
    override fun marketConnect(listener: IAPV4.IAPV4MarketInfoListener) {
        LoggerImpl.d("[HiveIAP] PlayStore marketConnect")
        connect { r ->
            setInitialized(r.responseCode == BillingClient.BillingResponseCode.OK)
            if (isInitialized()) {
                listener.onIAPV4MarketInfo(ResultAPI(), arrayListOf(IAPV4.IAPV4Type.GOOGLE_PLAYSTORE))
            } else {
                listener.onIAPV4MarketInfo(ResultAPI(-5, ResultAPI.Code.IAPV4FailMarketConnect, message(r)), null)
            }
        }
    }

    /**
     * Failures stop the chain before onProducts: a connect failure gives -5 and a query failure
     * gives -8, each with a null list and count 0. Ids the store does not know are missing from
     * detailsList, so the list can be shorter than pids.
     */
    private fun queryProducts(type: String, pids: List<String>, listener: IAPV4.IAPV4ProductInfoListener,
                              onProducts: (ArrayList<PlayStoreProduct>) -> Unit) = connect { r ->
        if (r.responseCode != BillingClient.BillingResponseCode.OK) {
            return@connect listener.onIAPV4ProductInfo(ResultAPI(-5, ResultAPI.Code.IAPV4FailMarketConnect, message(r)), null, 0)
        }
        // With no ids the store is not asked, and onProducts gets an empty list.
        if (pids.isEmpty()) return@connect onProducts(ArrayList())
        val params = QueryProductDetailsParams.newBuilder().setProductList(pids.map {
            QueryProductDetailsParams.Product.newBuilder().setProductId(it).setProductType(type).build()
        }).build()
        billingClient.queryProductDetailsAsync(params) { result, detailsList ->
            if (result.responseCode != BillingClient.BillingResponseCode.OK) {
                return@queryProductDetailsAsync listener.onIAPV4ProductInfo(ResultAPI(-8, ResultAPI.Code.IAPV4ResponseError, message(result)), null, 0)
            }
            val products = ArrayList(detailsList.map { PlayStoreProduct(it) })
            // Caching here is what purchase and toReceipt later rely on.
            products.forEach { playStoreProducts[it.productId] = it }
            onProducts(products)
        }
    }

    /**
     * One-time products from marketPidList, handed on under the "PlayStore" label.
     */
    override fun getProductInfo(listener: IAPV4.IAPV4ProductInfoListener) =
        queryProducts(BillingClient.ProductType.INAPP, market.marketPidList, listener) {
            internalProductInfo("PlayStore", it, listener)
        }

    override fun getSubscriptionProductInfo(listener: IAPV4.IAPV4ProductInfoListener) =
        queryProducts(BillingClient.ProductType.SUBS, market.marketSubscriptionPidList, listener) {
            internalSubscriptionProductInfo("PlayStore", it, listener)
        }

    override fun purchase(marketPid: String, iapPayload: String?, quantity: Int, listener: IAPV4.IAPV4PurchaseListener) {
        LoggerImpl.d("[HiveIAP] PlayStore purchase $marketPid")
        // Both the base class's product info and the cached details are required, so
        // getProductInfo must have run first; otherwise -1. This check comes before the busy
        // check.
        val details = playStoreProducts[marketPid]?.productDetails
        if (getProductInfo(marketPid) == null || details == null) {
            return IapV4Impl.onPurchaseFinish(ResultAPI(-1, ResultAPI.Code.IAPV4EmptyParamMarketPID, "[HiveIAP] PlayStore purchase error: need product info for market pid"), null, listener)
        }
        if (purchaseListener != null) {
            return IapV4Impl.onPurchaseFinish(ResultAPI(-3, ResultAPI.Code.IAPV4InProgressPurchasing, "[HiveIAP] PlayStore purchase error: now Purchasing!"), null, listener)
        }
        // Set before connecting so that the billing flow's answer, and any launch failure, reaches
        // onPurchasesUpdated with this listener.
        purchaseListener = listener
        purchasePayload = iapPayload
        purchasePid = marketPid
        connect { r ->
            val launched = if (r.responseCode == BillingClient.BillingResponseCode.OK) {
                val productParams = BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(details)
                // Only subscriptions carry offer details; the first offer's token is used.
                // One-time products launch without a token.
                details.subscriptionOfferDetails?.firstOrNull()?.let { productParams.setOfferToken(it.offerToken) }
                billingClient.launchBillingFlow(HiveActivity.recentActivity,
                    BillingFlowParams.newBuilder().setProductDetailsParamsList(listOf(productParams.build())).build())
            } else r
            // A failed connect or a refused launch is reported through onPurchasesUpdated with no
            // purchases, which also clears the pending listener. After an OK launch, the result
            // arrives later from the client.
            if (launched.responseCode != BillingClient.BillingResponseCode.OK) onPurchasesUpdated(launched, null)
        }
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        // An update with no purchase pending is ignored.
        val listener = purchaseListener ?: return
        purchaseListener = null
        // A PENDING purchase, or one for another pid, gives no receipt; so an OK result with only
        // a pending purchase ends as -8 "not completed".
        val purchase = purchases?.firstOrNull { it.purchaseState == Purchase.PurchaseState.PURCHASED && purchasePid in it.products }
        val receipt = purchase?.let { toReceipt(it, purchasePayload, false) }
        // Order matters: a cancel gives -6, any other error gives -8, and an OK result without a
        // receipt gives -8.
        val result = when {
            billingResult.responseCode == BillingClient.BillingResponseCode.USER_CANCELED -> ResultAPI(-6, ResultAPI.Code.IAPV4CancelPayment, message(billingResult))
            billingResult.responseCode != BillingClient.BillingResponseCode.OK -> ResultAPI(-8, ResultAPI.Code.IAPV4ResponseError, message(billingResult))
            receipt == null -> ResultAPI(-8, ResultAPI.Code.IAPV4ResponseError, "[HiveIAP] PlayStore purchase not completed by the store")
            else -> ResultAPI()
        }
        IapV4Impl.onPurchaseFinish(result, if (result.isSuccess) receipt else null, listener)
    }

    /**
     * Uses only the purchase's first product id, and returns null when there is none, when base
     * product info is missing, or when the id is not cached.
     */
    private fun toReceipt(purchase: Purchase, iapPayload: String?, isRestore: Boolean): PlayStoreReceipt? {
        val pid = purchase.products.firstOrNull() ?: return null
        val product = getProductInfo(pid) ?: return null
        val playStoreProduct = playStoreProducts[pid] ?: return null
        return PlayStoreReceipt(product, playStoreProduct, purchase, iapPayload, isRestore)
    }

    /** The one-time products the store holds as paid. */
    private fun ownedPurchases(callback: (BillingResult, List<Purchase>) -> Unit) = connect { r ->
        if (r.responseCode != BillingClient.BillingResponseCode.OK) return@connect callback(r, emptyList())
        // Only one-time products are queried, and only PURCHASED ones are passed on; a connect
        // failure passes its result with an empty list.
        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build()) { result, list ->
            callback(result, list.filter { it.purchaseState == Purchase.PurchaseState.PURCHASED })
        }
    }

    /**
     * Restored receipts carry no payload and are flagged as restores; purchases whose product info
     * is not loaded are dropped. When none remain, the result is code 10 with an empty list.
     */
    override fun restore(listener: IAPV4.IAPV4RestoreListener) = ownedPurchases { r, owned ->
        if (r.responseCode != BillingClient.BillingResponseCode.OK) {
            return@ownedPurchases IapV4Impl.onRestoreFinish(ResultAPI(-8, ResultAPI.Code.IAPV4FailToRestore, message(r)), null, listener)
        }
        val receipts = ArrayList<IAPV4.IAPV4Receipt>(owned.mapNotNull { toReceipt(it, null, true) })
        val result = if (receipts.isEmpty()) ResultAPI(10, ResultAPI.Code.IAPV4NothingToRestore, "[HiveIAP] PlayStore restore not owned.") else ResultAPI()
        IapV4Impl.onRestoreFinish(result, receipts, listener)
    }

    override fun transactionFinish(marketPid: String, listener: IAPV4.IAPV4TransactionFinishListener) = ownedPurchases { r, owned ->
        val purchase = owned.firstOrNull { marketPid in it.products }
        if (r.responseCode != BillingClient.BillingResponseCode.OK || purchase == null) {
            // An OK query without a matching owned purchase gives 10 ProductNotExist; a failed
            // query gives -8 IAPV4FailToRestore.
            val result = if (purchase == null && r.responseCode == BillingClient.BillingResponseCode.OK)
                ResultAPI(10, ResultAPI.Code.IAPV4ProductNotExist, "[HiveIAP] PlayStore transactionFinish - not owned purchase item : $marketPid")
            else ResultAPI(-8, ResultAPI.Code.IAPV4FailToRestore, message(r))
            return@ownedPurchases IapV4Impl.onTransactionFinish(result, marketPid, null, listener)
        }
        // Consuming by purchase token lets a one-time product be bought again.
        billingClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()) { result, _ ->
            val resultAPI = if (result.responseCode == BillingClient.BillingResponseCode.OK) ResultAPI()
            else ResultAPI(-8, ResultAPI.Code.IAPV4ResponseError, message(result))
            // A receipt is built even when the consume fails, flagged as a restore with no
            // payload.
            IapV4Impl.onTransactionFinish(resultAPI, marketPid, toReceipt(purchase, null, true), listener)
        }
    }
}
