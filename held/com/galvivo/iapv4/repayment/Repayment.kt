/*
 * Runs a repayment flow for refunded in-app purchases. On construction a background coroutine
 * fetches refund info and retries until it succeeds. If any refunds are listed, it connects to the
 * markets, loads product info for each one and builds the items the UI shows. UI callbacks come
 * back here: a repayment voids a purchase through IAPV4, verifies the receipt with the server and
 * refreshes the list, and restore sends pending receipts through the same verification. The init
 * flag and showListener are shared between the init coroutine and show() under the instance lock,
 * so a show() call made before init finishes is held and replayed once it does.
 */
package com.galvivo.iapv4.repayment

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import com.galvivo.HiveActivity
import com.galvivo.IAPV4
import com.galvivo.ResultAPI
import com.galvivo.core.Configuration
import com.galvivo.core.startActivityCatching
import com.galvivo.iapv4.repayment.ui.RepaymentUi
import com.galvivo.iapv4.repayment.ui.model.RepaymentItem
import com.galvivo.iapv4.repayment.ui.model.RepaymentListener
import com.galvivo.iapv4.repayment.ui.model.RepaymentState
import com.galvivo.iapv4.repayment.ui.source.RepaymentSource
import com.galvivo.logger.LoggerImpl
import com.galvivo.protocol.iapv4.RefundInfo
import com.galvivo.standalone.HiveLifecycle
import com.galvivo.ui.OnActivityLifecycle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume

/**
 * Takes the host activity and the account whose refunds are looked up. The account default is read
 * from the lifecycle each time an instance is created.
 */
internal class Repayment(
    val activity: Activity,
    val account: HiveLifecycle.HiveAccount = HiveLifecycle.account
) {
    /**
     * Set once the init coroutine finishes. show() reads it to choose between showing now and
     * deferring.
     */
    private var init = false
    /**
     * Start-game listener from a show() call made before init finished. Init picks it up right
     * after setting init.
     */
    private var showListener: (() -> Unit)? = null
    private val dataSource = RepaymentSource()
    private val repaymentUi = RepaymentUi(activity, dataSource)
    /**
     * Empty lifecycle hook. It is given to the UI while a repayment purchase runs and replaced
     * with null when the game starts.
     */
    private val repaymentUiActivityLifecycle = object : OnActivityLifecycle {}
    /**
     * Products keyed by market id, then by market pid. Its keys also decide which markets
     * refresh() and restoreRepayment() work on.
     */
    private var productMap: HashMap<Int, HashMap<String, IAPV4.IAPV4Product>> = hashMapOf()
    private var isRequireRepayment = true

    init {
        // Uses an IO scope with no tie to the activity lifecycle, so init keeps running if the
        // activity goes away.
        CoroutineScope(Dispatchers.IO).launch {
            LoggerImpl.d("[Repayment] init")
            var refundInfoResponse = getRefundInfo()

            // Retry until the refund info request succeeds
            while (refundInfoResponse.isFailure) {
                // Waits the configured connect timeout between attempts; for example, 10 seconds
                // becomes 10000 ms. The number of attempts has no limit.
                delay(Configuration.connectTimeoutSeconds * 1000L)
                refundInfoResponse = getRefundInfo()
            }

            val refundList = refundInfoResponse.refundList
            // A null or empty refund list means there is nothing to repay.
            isRequireRepayment = !(refundList == null || refundList.length() <= 0)
            if (!isRequireRepayment) {
                // Init is set and the listener is read inside one lock, matching show(). A pending
                // listener is called directly on the main thread, with no UI shown.
                synchronized(this@Repayment) { init = true; showListener }
                    ?.let { listener -> withContext(Dispatchers.Main) { listener() } }
                return@launch
            }

            // Each market is selected before its products are fetched. A market whose product
            // fetch fails still goes into marketIds but gets no productMap entry.
            val marketConnectList = iapV4marketConnect()
            val marketIds: MutableSet<Int> = mutableSetOf()
            marketConnectList?.forEach { iapv4Type ->
                IAPV4.setMarketSelection(iapv4Type)

                val connectProductMap = iapV4getProductInfo()
                if (connectProductMap != null) {
                    this@Repayment.productMap[iapv4Type.value] = connectProductMap
                }
                marketIds.add(iapv4Type.value)
            }

            // The source is built after productMap is filled, so items can be matched to loaded
            // products.
            val source = createSource(marketIds, refundInfoResponse)
            if (source != null) {
                dataSource.setTo(source)
            }
            // Restore runs before the UI is shown, so pending receipts can already mark items
            // complete.
            this@Repayment.restoreRepayment()

            // A deferred show() is replayed here, on this IO coroutine rather than the main
            // thread.
            synchronized(this@Repayment) { this@Repayment.init = true; this@Repayment.showListener }?.let { show(it) }
        }
    }

    private fun createSource(
        marketIds: Set<Int>,
        refundInfoResponse: RefundInfo.RefundInfoResponse
    ): RepaymentSource? {

        LoggerImpl.d("[Repayment] createSource")
        return if (refundInfoResponse.isSuccess) {
            val repaymentList = mutableListOf<RepaymentItem>()
            refundInfoResponse.refundList?.let { jsonArray ->
                for (index in 0..jsonArray.length()) {
                    // optJSONObject returns null for entries that are not objects, and those
                    // entries are skipped.
                    jsonArray.optJSONObject(index)?.let { uncompletedItem ->
                        try {
                            // A missing required key throws, and the catch below drops only that
                            // entry.
                            val refundIndex = uncompletedItem.getInt("refund_idx")
                            val marketId = uncompletedItem.getInt("market_id")
                            val marketName = IAPV4.IAPV4Type.findValue(marketId).displayName
                            val marketPid = uncompletedItem.getString("market_pid")
                            val refundDate = uncompletedItem.getString("refund_time")
                            val quantity = uncompletedItem.optInt("quantity", 1)
                            // For example, quantity 3 appends " x 3" to the price. Quantity 1 or a
                            // missing key appends nothing.
                            val quantityString = if (quantity > 1) " x $quantity" else ""
                            val productInfo = productMap[marketId]?.get(marketPid)

                            // If the item's product was not loaded for its market, it gets a
                            // placeholder title, an empty price and the Impossible state.
                            val (title, price, state) = if (productInfo != null) {
                                Triple(
                                    productInfo.title,
                                    productInfo.displayPrice + quantityString,
                                    RepaymentState.Require
                                )
                            } else {
                                Triple(
                                    activity.getString(R.string.hive_repayment_non_payable_product),
                                    "",
                                    RepaymentState.Impossible
                                )
                            }

                            RepaymentItem(
                                refundIndex,
                                marketId,
                                marketName,
                                marketPid,
                                title,
                                price,
                                refundDate,
                                quantity,
                                state
                            ).let { item ->
                                LoggerImpl.d("[Repayment] createSource - RepaymentItem : $item")
                                repaymentList.add(item)
                            }
                        } catch (e: Throwable) {
                            LoggerImpl.w("[Repayment] createSource exception : $e")
                        }
                    }
                }
            }

            // The user id falls back from vid to uid, then to an empty string.
            RepaymentSource(
                marketIds,
                refundInfoResponse.customerSite,
                account.vid ?: account.uid ?: "",
                repaymentList,
                refundInfoResponse.guideTitle,
                refundInfoResponse.guideContent
            )
        } else {
            // On failure this returns null, and callers keep their current data source.
            null
        }
    }

    private suspend fun getRefundInfo(): RefundInfo.RefundInfoResponse {
        LoggerImpl.d("[Repayment] getRefundInfo")
        return RepaymentNetwork.refundInfo(account)
    }

    /**
     * Wraps the callback API in a suspend call, and the result covers the currently selected
     * market. Products are keyed by marketPid, so when pids repeat the last product wins.
     */
    private suspend fun iapV4getProductInfo(): HashMap<String, IAPV4.IAPV4Product>? =
        suspendCancellableCoroutine { continuation ->
            LoggerImpl.d("[Repayment] iapV4getProductInfo")
            IAPV4.getProductInfo(object : IAPV4.IAPV4ProductInfoListener {
                override fun onIAPV4ProductInfo(
                    result: ResultAPI,
                    iapV4ProductList: ArrayList<IAPV4.IAPV4Product>?,
                    balance: Int
                ) {
                    val connectProductMap = if (result.isSuccess) {
                        iapV4ProductList?.associateByTo(HashMap<String, IAPV4.IAPV4Product>()) { it.marketPid }
                    } else {
                        null
                    }
                    continuation.resume(connectProductMap)
                }
            })
        }

    /**
     * Returns null when the connect fails, which leaves marketIds empty and productMap unchanged.
     */
    private suspend fun iapV4marketConnect(): ArrayList<IAPV4.IAPV4Type>? =
        suspendCancellableCoroutine { continuation ->
            LoggerImpl.d("[Repayment] iapV4marketConnect")
            IAPV4.marketConnect(object : IAPV4.IAPV4MarketInfoListener {
                override fun onIAPV4MarketInfo(result: ResultAPI, iapV4TypeList: ArrayList<IAPV4.IAPV4Type>?) {
                    continuation.resume(if (result.isSuccess) iapV4TypeList else null)
                }
            })
        }

    /**
     * Selects the item's market, then voids the purchase using its pid, quantity and refund index.
     * The result and receipt are returned as they come, whether the call succeeded or not.
     */
    private suspend fun iapV4voidPurchase(selectedItem: RepaymentItem): Pair<ResultAPI, IAPV4.IAPV4Receipt?> =
        suspendCancellableCoroutine { continuation ->
            LoggerImpl.d("[Repayment] iapV4voidPurchase: ${selectedItem.marketPid}")
            IAPV4.setMarketSelection(IAPV4.IAPV4Type.findValue(selectedItem.marketId))
            IAPV4.voidPurchase(
                selectedItem.marketPid,
                null,
                selectedItem.quantity,
                selectedItem.refundIndex,
                object : IAPV4.IAPV4PurchaseListener {
                    override fun onIAPV4Purchase(result: ResultAPI, iapV4Receipt: IAPV4.IAPV4Receipt?) {
                        continuation.resume(Pair(result, iapV4Receipt))
                    }
                }
            )
        }

    private suspend fun iapV4voidRestore(): ArrayList<IAPV4.IAPV4Receipt>? =
        suspendCancellableCoroutine { continuation ->
            LoggerImpl.d("[Repayment] iapV4voidRestore")
            IAPV4.restore(object : IAPV4.IAPV4RestoreListener {
                override fun onIAPV4Restore(result: ResultAPI, iapv4ReceiptList: ArrayList<IAPV4.IAPV4Receipt>?) {
                    continuation.resume(if (result.isSuccess) iapv4ReceiptList else null)
                }
            })
        }

    /**
     * The completion callback is empty, and no caller waits for it.
     */
    private fun iapV4voidTransactionFinish(marketPid: String) {
        LoggerImpl.d("[Repayment] iapV4voidTransactionFinish: $marketPid")
        IAPV4.transactionFinish(marketPid, object : IAPV4.IAPV4TransactionFinishListener {
            override fun onIAPV4TransactionFinish(result: ResultAPI, marketPid: String) {
            }
        })
    }

    /**
     * Nothing changes unless the fetch succeeds. Markets come from the productMap keys rather than
     * a new connect, and the new source is merged into the existing one.
     */
    private suspend fun refresh() {
        LoggerImpl.d("[Repayment] refresh")

        val refundInfoResponse = getRefundInfo()
        if (refundInfoResponse.isSuccess) {
            val marketIds = productMap.keys
            val source = createSource(marketIds, refundInfoResponse)
            if (source != null) {
                dataSource.mergeTo(source)
            }
            restoreRepayment()
            repaymentUi.refresh()
        }
    }

    private fun repayment(selectedItem: RepaymentItem) {
        LoggerImpl.d("[Repayment] repayment")
        CoroutineScope(Dispatchers.IO).launch {
            // Items not in the Require state are not purchased; the list is only refreshed.
            if (selectedItem.state != RepaymentState.Require) {
                refresh()
                return@launch
            }

            val result = iapV4voidPurchase(selectedItem)

            // The receipt is verified against the selected item. refresh() runs whether or not the
            // purchase worked.
            if (result.first.isSuccess) {
                result.second?.let { iapv4Receipt -> verifyRepayment(iapv4Receipt, selectedItem) }
            }

            refresh()
        }
    }

    private suspend fun restoreRepayment() {
        LoggerImpl.d("[Repayment] restoreRepayment")

        // Each loaded market is selected before restore, so the receipts returned belong to that
        // market.
        productMap.keys.forEach { marketId ->
            IAPV4.setMarketSelection(IAPV4.IAPV4Type.findValue(marketId))

            iapV4voidRestore()?.let { iapv4Receipts ->
                iapv4Receipts.forEach { iapv4Receipt -> verifyRepayment(iapv4Receipt) }
            }
        }
    }

    private suspend fun verifyRepayment(
        iapv4Receipt: IAPV4.IAPV4Receipt,
        selectedItem: RepaymentItem? = null
    ) {
        LoggerImpl.d("[Repayment] verifyRepayment")

        // Looks up the selected item first. If it is absent, falls back to a Require item matching
        // the receipt's market pid.
        val targetItem = dataSource.getItem(selectedItem) ?: dataSource.getRequireItem(iapv4Receipt.product.marketPid)
        if (targetItem == null) {
            LoggerImpl.w("[Repayment] verifyRepayment - not found item : $iapv4Receipt")
            return
        }

        val response = RepaymentNetwork.verifyRepayment(account, targetItem, iapv4Receipt)
        if (response.isSuccess) {
            LoggerImpl.d("[Repayment] verifyRepayment - complete : $targetItem")
            dataSource.changeItemState(targetItem, RepaymentState.Complete)
            iapV4voidTransactionFinish(targetItem.marketPid)

        } else if (response.iapV4VerifyResult == 2000000 || response.iapV4VerifyResult == 1000531) {
            // For either of these two result codes, the transaction is finished but the item keeps
            // its current state.
            LoggerImpl.d("[Repayment] verifyRepayment - Require(${response.iapV4VerifyResult}) : $targetItem")
            iapV4voidTransactionFinish(targetItem.marketPid)

        } else {
            // Any other failure marks the item Impossible and does not finish the transaction.
            LoggerImpl.w("[Repayment] verifyRepayment - impossible : $targetItem")
            dataSource.changeItemState(targetItem, RepaymentState.Impossible)
        }
    }

    fun show(startGameListener: () -> Unit) {
        LoggerImpl.i("[Repayment] show")
        // init is read here without the lock, and the else branch checks it again under the lock.
        if (init) {
            showListener = null
            repaymentUi.show(object : RepaymentListener {
                // When the UI is destroyed, it is reopened on the main thread with the same
                // listener, so the screen comes back until the game starts.
                override fun onDestroy() {
                    LoggerImpl.e("[Repayment] onDestroy")
                    HiveActivity.setRecentActivity(activity)
                    Handler(Looper.getMainLooper()).post {
                        show(startGameListener)
                    }
                }

                override fun onInquiry(url: String) {
                    LoggerImpl.i("[Repayment] onInquiry")
                    // Blank URLs are ignored, and a failed launch is printed instead of thrown.
                    if (url.isNotBlank()) {
                        Intent(Intent.ACTION_VIEW, Uri.parse(url)).let {
                            it.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                            startActivityCatching(activity, it, Throwable::printStackTrace)
                        }
                    }
                }

                override fun onRefresh() {
                    LoggerImpl.i("[Repayment] onRefresh")
                    CoroutineScope(Dispatchers.IO).launch { refresh() }
                }

                override fun onRepayment(item: RepaymentItem) {
                    LoggerImpl.i("[Repayment] onRepayment")
                    // While the purchase runs, the recent activity points to the UI's own
                    // activity, if it has one.
                    repaymentUi.lunchActivity?.apply {
                        HiveActivity.setRecentActivity(this)
                        repaymentUi.setActivityLifecycle(repaymentUiActivityLifecycle)
                    }
                    repayment(item)
                }

                override fun onStartGame() {
                    LoggerImpl.i("[Repayment] onStartGame")

                    val isFullComplete = dataSource.isFullComplete
                    // Nothing happens until every item is complete, so the user stays on the
                    // repayment screen.
                    if (isFullComplete) {
                        LoggerImpl.i("[Repayment] onStartGame - Full Completed")
                        // Restores the host as the recent activity and clears the lifecycle hook
                        // before handing control to the game.
                        HiveActivity.setRecentActivity(activity)
                        repaymentUi.setActivityLifecycle(null)
                        Handler(Looper.getMainLooper()).post {
                            startGameListener()
                        }
                    }
                }
            })
        } else synchronized(this) {
            // Init sets init and reads showListener under this lock. If it ended since the check
            // above, it has read the listener already, so this call shows the UI itself.
            if (init) show(startGameListener) else showListener = startGameListener
        }
    }

}
