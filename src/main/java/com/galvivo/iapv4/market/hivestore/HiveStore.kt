/*
 * Connects one store to the shared IAPV4 interface, keeping all state in a single process-wide
 * object. marketConnect must run first: it fills hiveStoreProducts from the market's consumable
 * and subscription PID lists, and purchase fails without that map. Purchases go through
 * internalPurchase, which calls the payment helper and, on success, runs a server restore to find
 * the receipt for the bought PID. restore and transactionFinish also build on internalRestore.
 * Network work runs on the IO dispatcher and results are delivered on Main through IapV4Impl, with
 * the inProgress flag keeping purchase and restore from overlapping.
 */
package com.galvivo.iapv4.market.hivestore

import com.galvivo.HiveActivity
import com.galvivo.IAPV4
import com.galvivo.ResultAPI
import com.galvivo.iapv4.BaseMarketAPI
import com.galvivo.iapv4.IapV4Impl
import com.galvivo.iapv4.IapV4Network
import com.galvivo.logger.LoggerImpl
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object HiveStore : BaseMarketAPI() {
    init {
        LoggerImpl.d("[HiveIAP] create HiveStore")
    }

    /**
     * 결제 중인지 체크하는 변수
     * */
    private var inProgress = false

    /**
     * 결제, 복원 로직은 거의 1:1 대응함
     * 1. 결제가 성공하면 restore를 돌아 결제된 Receipt를 찾음
     * 2. 결제에 성공하면 복원 API 데이터 중 하나로 결과를 돌려줌
     * */
    private fun internalPurchase(marketPid: String, iapPayload: String?, quantity: Int,
                                 listener: IAPV4.IAPV4PurchaseListener) {
        // 진행중인 결제가 있는지 체크해야함
        if (inProgress) {
            val msg = "[HiveIAP] HiveStore purchase error: now Purchasing!"
            LoggerImpl.e(msg)
            // Rejects the call with -3 and a null receipt and leaves inProgress untouched, so the
            // running flow still owns the flag.
            return IapV4Impl.onPurchaseFinish(ResultAPI(-3, ResultAPI.Code.IAPV4InProgressPurchasing, msg), null, listener)
        }
        val productInfo = getProductInfo(marketPid)
        // The map lookup only happens when getProductInfo found the PID, so both values must be
        // non-null for the purchase to start.
        val product = productInfo?.let {
            LoggerImpl.i("[HiveIAP] HiveStore purchase marketPid: $marketPid")
            hiveStoreProducts[marketPid]
        }

        // 무조건 존재해야함
        if (marketPid.isNotBlank() && productInfo != null && product != null) {
            LoggerImpl.i("[HiveIAP] HiveStore Purchasing")

            // 결제가 끝나면 false로 되돌림
            inProgress = true

            // Ordinary listeners keep false and 0 here. Only an InnerPurchaseListener supplies
            // void and refund values, which are passed straight to paymentOrder.
            var isVoid = false
            var refundIndex = 0
            if (listener is IapV4Impl.InnerPurchaseListener) {
                isVoid = listener.isVoid
                refundIndex = listener.refundIndex
                if (listener.isVoid) LoggerImpl.d("[HiveIAP] HiveStore VoidPurchasing - isVoid: ${listener.isVoid}, refundIndex: ${listener.refundIndex}")
            }

            // 결제 모듈을 호출함
            hiveStoreHelper.paymentOrder(marketPid, iapPayload, quantity, isVoid, refundIndex) { success ->
                CoroutineScope(Dispatchers.IO).launch {

                    // 기본값은 결제 취소
                    var result = ResultAPI(-6, ResultAPI.Code.IAPV4CancelPayment)
                    // Stays null unless a matching receipt is found. Because result starts as
                    // cancel (-6), a payment the helper reports as unsuccessful is always returned
                    // as a cancel.
                    var receipt: IAPV4.IAPV4Receipt? = null
                    if (success) {
                        /**
                         * 결제 성공일 경우에 복원을 수행함
                         * 복원으로 가져온 Receipt 리스트 중
                         * 조건에 맞는 하나의 데이터를 Callback용도로 return함
                         * */
                        delay(500)
                        // Runs after a 500 ms pause, and the first receipt whose marketPid equals
                        // the purchased one is used. If several receipts share that PID, later
                        // ones are ignored.
                        val resultPair = internalRestore()
                        // marketPid로 Receipt를 필터링함
                        receipt = resultPair.second.find { it.marketPid == marketPid }
                        // Restore가 성공했는데 필터링한 Receipt가 없다면 결제 취소, 아니면 Restore 결과를 넘겨줌
                        result = if (resultPair.first.isSuccess && receipt == null) {
                            // For example, if the restore succeeds but returns only receipts for
                            // other PIDs, the caller gets -6 with a null receipt. If the restore
                            // fails, its failing ResultAPI is passed through, also with a null
                            // receipt, since the list is empty then.
                            ResultAPI(-6, ResultAPI.Code.IAPV4CancelPayment)
                        } else {
                            // Restore가 결제 이후에 실행되었기 때문에 Restore의 ResultAPI 데이터 그대로 넘겨줌
                            resultPair.first
                        }
                    }
                    // Cleared on the IO thread before switching to Main, so a new purchase or
                    // restore may already start before this listener is called.
                    inProgress = false
                    withContext(Dispatchers.Main) {
                        LoggerImpl.d("[HiveIAP] HiveStore Purchase: $result\n    $receipt")
                        IapV4Impl.onPurchaseFinish(result, receipt, listener)
                    }
                }
            }
        } else {
            LoggerImpl.wL("[HiveIAP] HiveStore purchase error: need product info for market pid: $marketPid, $productInfo, $product")
            LoggerImpl.wR("[HiveIAP] HiveStore purchase error: need product info for market pid: ")
            // Reached for a blank PID or when either lookup is missing, for example when
            // marketConnect has not filled the map. inProgress is never set on this path.
            return IapV4Impl.onPurchaseFinish(ResultAPI(-1, ResultAPI.Code.IAPV4EmptyParamMarketPID, "[HiveIAP] HiveStore purchase error: need product info for market pid"), null, listener)
        }
    }

    /**
     * 복원 이미 가져온 리스트를 유지만 필요한 형태로 변형해서 리턴해주기 위함
     * */
    private suspend fun internalRestore(): Pair<ResultAPI, MutableList<HiveStoreReceipt>> {
        // Holds only receipts whose marketPid getProductInfo resolves. Receipts for unknown PIDs
        // are dropped silently.
        val finalList = mutableListOf<HiveStoreReceipt>()

        val resultPair = IapV4Network.restorePurchase()
        val result = resultPair.first
        // 복원 성공시에만 PG에서 전달받은 리스트를 사용, 실패했다면 그대로 두도록
        if (result.isSuccess) {
            // When the restore fails, the list stays empty and the failing result is returned
            // unchanged.
            resultPair.second.pgReceiptList.forEach { receipt ->
                // marketPid로 productInfo를 가져옴
                getProductInfo(receipt.marketPid)?.let { product ->

                    val ownedProduct = HiveStoreReceipt(product, receipt)
                    finalList.add(ownedProduct)
                }
            }
        }
        return Pair(result, finalList)
    }

    // 등록된 consumable 상품만 넘겨줌
    override fun getProductInfo(listener: IAPV4.IAPV4ProductInfoListener) {
        LoggerImpl.d("[HiveIAP] HiveStore getProductInfo")
        // Selects by the productType string set in marketConnect, so only PIDs from marketPidList
        // appear here.
        val products = ArrayList(hiveStoreProducts.values.filter {
            it.productType == "consumable"
        })
        return internalProductInfo("HiveStore", products, listener)

    }

    // 등록된 subscription 상품만 넘겨줌
    override fun getSubscriptionProductInfo(listener: IAPV4.IAPV4ProductInfoListener) {
        LoggerImpl.d("[HiveIAP] HiveStore getSubscriptionProductInfo")
        // Same filter for entries created from marketSubscriptionPidList.
        val products = ArrayList(hiveStoreProducts.values.filter {
            it.productType == "subscription"
        })
        return internalSubscriptionProductInfo("HiveStore", products, listener)
    }

    /**
     * 이 값은 각각 ProductType에 대해 리셋되면 안되며, 홀드하고 있어야함
     * */
    private val hiveStoreProducts = ConcurrentHashMap<String, HiveStoreProduct>()

    /**
     * Created on first access, so it keeps whichever activity HiveActivity.recentActivity held at
     * the first purchase.
     */
    private val hiveStoreHelper by lazy { HiveStoreHelper(HiveActivity.recentActivity) }

    override fun marketConnect(listener: IAPV4.IAPV4MarketInfoListener) {
        LoggerImpl.d("[HiveIAP] HiveStore marketConnect")
        val marketList = ArrayList<IAPV4.IAPV4Type>()

        marketList.add(IAPV4.IAPV4Type.HIVESTORE)

        // With no PIDs at all, initialization is marked failed and the existing product map is
        // left untouched.
        if (market.marketPidList.isEmpty() && market.marketSubscriptionPidList.isEmpty()) {
            LoggerImpl.e("[HiveIAP] HiveStore pids is nothing.")
            // PID 못 받아와서 Init 실패처리됐다는 뜻임
            setInitialized(false)
            return listener.onIAPV4MarketInfo(ResultAPI(-5, ResultAPI.Code.IAPV4FailMarketConnect, "[HiveIAP] HiveStore pids is nothing"), marketList)
        } else {
            val pids = mutableListOf<String>()

            // consumable PID
            pids.addAll(market.marketPidList)
            // subscription PID
            pids.addAll(market.marketSubscriptionPidList)
            // The combined list is only logged. The two loops below read the market lists
            // directly.
            LoggerImpl.d("[HiveIAP] HiveStore pid (${pids.size} size) : $pids")

            // init 값 설정하기 전에 product 객체 만들어야함
            for (marketPid in market.marketPidList) {
                val product = HiveStoreProduct(marketPid, "consumable")
                LoggerImpl.d("[HiveIAP] HiveStore HiveStoreProduct: $product")
                hiveStoreProducts[marketPid] = product
            }

            // Runs after the consumable loop, so a PID present in both lists ends up stored as
            // "subscription". The map is never cleared, so entries from earlier connects remain.
            for (marketPid in market.marketSubscriptionPidList) {
                val product = HiveStoreProduct(marketPid, "subscription")
                LoggerImpl.d("[HiveIAP] HiveStore HiveStoreProduct: $product")
                hiveStoreProducts[marketPid] = product
            }

            // Market Info Listener 등록에서 모듈 init을 올바르게 왔다는 체크 값을 넣어줌
            setInitialized(true)

            return listener.onIAPV4MarketInfo(
                ResultAPI(),
                marketList
            )
        }
    }

    override fun purchase(marketPid: String, iapPayload: String?, quantity: Int, listener: IAPV4.IAPV4PurchaseListener) {
        LoggerImpl.d("[HiveIAP] HiveStore purchase")
        internalPurchase(marketPid, iapPayload, quantity, listener)
    }

    override fun purchaseSubscription(
        param: IAPV4.IAPV4PurchaseParam,
        listener: IAPV4.IAPV4PurchaseListener
    ) {
        LoggerImpl.d("[HiveIAP] HiveStore purchaseSubscriptionUpdate")
        // 서브스크립션은 1개를 상정함
        internalPurchase(param.marketPid, param.iapPayload, 1, listener)
    }

    override fun restore(listener: IAPV4.IAPV4RestoreListener) {
        LoggerImpl.d("[HiveIAP] HiveStore restore")

        // 복원 시작 전에 이미 진행중인 결제 있으면 오류 리턴
        if (inProgress) {
            LoggerImpl.e("[HiveIAP] HiveStore consumable restore error: now Purchasing!")
            return IapV4Impl.onRestoreFinish(ResultAPI(-3, ResultAPI.Code.IAPV4InProgressPurchasing, "[HiveIAP] HiveStore restoreSubscription error: now Purchasing!"), null, listener)
        }
        // Set before launching the coroutine, so a purchase requested while the restore runs is
        // rejected with -3.
        inProgress = true;

        CoroutineScope(Dispatchers.IO).launch {
            val resultPair = internalRestore()

            var result = resultPair.first
            val finalList = ArrayList<IAPV4.IAPV4Receipt>()
            // Copies the HiveStoreReceipt list into a list of the listener's receipt type.
            finalList.addAll(resultPair.second)

            // 에러 문제가 없어야 restoreList체크
            if (result.isSuccess) {
                // 문제가 없는데 리스트를 따로 돌려가며 체크할 필요 없음
                if (finalList.isEmpty()) {
                    val msg = "[HiveIAP] HiveStore restore not owned."
                    LoggerImpl.d(msg)
                    // Three outcomes: success with receipts gives plain success, success with none
                    // gives 10 NothingToRestore, and failure keeps the restore's ResultAPI with an
                    // empty list.
                    result = ResultAPI(
                        10,
                        ResultAPI.Code.IAPV4NothingToRestore,
                        msg
                    )
                } else {
                    val msg = "[HiveIAP] HiveStore restore success."
                    LoggerImpl.d(msg)
                    result = ResultAPI()
                }
            } else {
                val msg = "[HiveIAP] HiveStore internal restore failed: ${result.message}"
                LoggerImpl.w(msg)
            }
            inProgress = false

            withContext(Dispatchers.Main) {
                // Logs the unmodified restore result, which can differ from the one delivered.
                LoggerImpl.d("[HiveIAP] HiveStore restore: ${resultPair.first}")
                IapV4Impl.onRestoreFinish(result, finalList, listener)
            }
        }
    }

    override fun restoreSubscription(listener: IAPV4.IAPV4RestoreListener) {
        LoggerImpl.d("[HiveIAP] HiveStore restoreSubscription")
        // Always answers -2 NotSupportedMarket with a null list, calling the listener directly
        // instead of going through IapV4Impl.
        return listener.onIAPV4Restore(
            ResultAPI(
                -2,
                ResultAPI.Code.IAPV4NotSupportedMarket,
                "[HiveIAP] HiveStore not supported restoreSubscription."
            ), null
        )
    }

    override fun transactionFinish(marketPid: String, listener: IAPV4.IAPV4TransactionFinishListener) {
        LoggerImpl.d("[HiveIAP] HiveStore transactionFinish : $marketPid")
        // Neither checks nor sets inProgress, so it can overlap a purchase or restore.
        CoroutineScope(Dispatchers.IO).launch {
            val resultPair = internalRestore()

            var result = resultPair.first
            // marketPid로 Receipt 필터링
            val receipt = resultPair.second.find { it.marketPid == marketPid }
            if (!result.isSuccess) {
                val msg = "[HiveIAP] HiveStore transactionFinish internal restore failed: ${result.message}"
                LoggerImpl.w(msg)
                // Any restore failure is reported as -8 FailToRestore, wrapping the original
                // message.
                result = ResultAPI(-8, ResultAPI.Code.IAPV4FailToRestore, msg)
            } else if (receipt == null) {
                // 없다면 transactionFinish 할 게 없는 거임
                val msg = "[HiveIAP] HiveStore transactionFinish - not owned purchase item : $marketPid"
                LoggerImpl.d(msg)
                // An unowned PID yields 10 ProductNotExist with a null receipt, and nothing is
                // finalized.
                result = ResultAPI(10, ResultAPI.Code.IAPV4ProductNotExist, msg)
            } else {
                // 영수증 확정 API 호출
                val finalizePair = IapV4Network.finalizePurchase(receipt.marketPid, receipt.orderId)
                result = finalizePair.first
                LoggerImpl.d("[HiveIAP] HiveStore transactionFinish: $result")
            }
            withContext(Dispatchers.Main) {
                // The receipt found by restore is passed even when finalizing failed.
                IapV4Impl.onTransactionFinish(result, marketPid, receipt, listener)
            }
        }
    }
}
