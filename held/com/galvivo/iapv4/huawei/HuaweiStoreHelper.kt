/*
 * Wraps the Huawei HMS in-app purchase client. It checks that purchasing is available, looks up
 * consumable and subscription products in batches, starts purchases, pages through owned purchases
 * and consumes them. Every call runs an asynchronous Task against HiveActivity.recentActivity and
 * answers through a callback. Sign-in and payment screens are launched with
 * startResolutionForResult: their callback is kept in a field and fires only when the host passes
 * the activity result to onActivityResult. Product and owned-purchase lookups collect results in
 * instance fields, so overlapping calls of the same kind on one instance share that state.
 */
package com.galvivo.iapv4.huawei

import android.app.Activity
import android.content.Intent
import android.content.IntentSender
import com.galvivo.HiveActivity
import com.galvivo.logger.LoggerImpl
import com.huawei.hmf.tasks.Task
import com.huawei.hms.iap.Iap
import com.huawei.hms.iap.IapApiException
import com.huawei.hms.iap.IapClient
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq
import com.huawei.hms.iap.entity.IsEnvReadyResult
import com.huawei.hms.iap.entity.OrderStatusCode
import com.huawei.hms.iap.entity.OwnedPurchasesReq
import com.huawei.hms.iap.entity.ProductInfo
import com.huawei.hms.iap.entity.ProductInfoReq
import com.huawei.hms.iap.entity.PurchaseIntentReq
import com.huawei.hms.iap.entity.PurchaseResultInfo
import com.huawei.hms.iap.util.IapClientHelper

class HuaweiStoreHelper {

    // request codes for the resolution flows started via startResolutionForResult
    private val envReadyRequestCode: Int by lazy { 4001 }
    /**
     * onActivityResult tells the two resolution flows apart by these codes, so they must stay
     * distinct from each other and from other request codes the host activity uses.
     */
    private val purchaseRequestCode: Int by lazy { 4002 }

    /**
     * Stays null until isHuaweiEnvReady succeeds at least once; a failed check leaves earlier
     * values in place.
     */
    internal var accountFlag: Int? = null //1: 登录华为帐号 0: 未登录华为帐号
        private set
    /**
     * Converted from the SDK's value with a null-safe toInt, so a missing carrier id stays null.
     */
    internal var carrierId: Int? = null //示例：460008
        private set
    internal var carrierCountry: Int? = null //示例：460
        private set

    /**
     * Holds the isHuaweiEnvReady callback while the sign-in screen is open; each new resolution
     * replaces it, and it is not cleared after onActivityResult invokes it.
     */
    private var envReadyListener: ((Boolean) -> Unit)? = null
    /**
     * Holds the createPurchaseIntent callback while the payment screen is open; like
     * envReadyListener, only the latest one is kept.
     */
    private var purchaseListener: ((Boolean, String, PurchaseResultInfo?) -> Unit)? = null

    /**
     * Reports true at once on success. For a not-signed-in error with a resolution it opens
     * sign-in and leaves the answer to onActivityResult. Any other failure reports false.
     */
    fun isHuaweiEnvReady(listener: (Boolean) -> Unit) {
        LoggerImpl.d("[Huawei] isHuaweiEnvReady")
        val envReadyTask: Task<IsEnvReadyResult> = Iap.getIapClient(HiveActivity.recentActivity).isEnvReady
        envReadyTask.addOnSuccessListener { result ->
            LoggerImpl.d("[Huawei] isHuaweiEnvReady - success\n    accountFlag - ${result.accountFlag}}\n" +
                    "    carrierId - ${result.carrierId}\n" +
                    "    country - ${result.country}")
            accountFlag = result.accountFlag //1: 登录华为帐号 0: 未登录华为帐号
            carrierId = result.carrierId?.toInt() //示例：460008
            carrierCountry = result.country?.toInt() //示例：460
            listener(true)
        }.addOnFailureListener {
            when (it) {
                is IapApiException -> { //you get IapApiException when request get fail.
                    val returnCode = it.statusCode //obtain the error code, then returnCode can be processed.
                    if (returnCode == OrderStatusCode.ORDER_HWID_NOT_LOGIN) { //error code: orderstatuscode.order_hwid_not_login processed.
                        if (it.status.hasResolution()) {
                            try {
                                LoggerImpl.d("[Huawei] isHuaweiEnvReady - failure(resolution):\n ${it.status}")
                                // Stored before launching so onActivityResult can answer; the
                                // return skips listener(false) below, so the caller is called back
                                // once.
                                envReadyListener = listener
                                it.status.startResolutionForResult(HiveActivity.recentActivity, envReadyRequestCode)
                                return@addOnFailureListener
                            } catch (exception: IntentSender.SendIntentException) {
                                LoggerImpl.w("[Huawei] isHuaweiEnvReady - failure(exception):\n $exception")
                            }
                        }
                    }
                    LoggerImpl.w("[Huawei] isHuaweiEnvReady - failed(IapApiException):\n ${it.status}")
                }
                else -> {
                    LoggerImpl.w("[Huawei] isHuaweiEnvReady - failed(unknown):\n $it")
                }
            }
            // Reached by every failure that did not launch a resolution, including a
            // SendIntentException caught while launching one.
            listener(false)
        }
    }

    /**
     * Queries consumables first, then subscriptions from inside the first callback, so the two
     * never overlap; the combined flag is the AND of both.
     */
    fun obtainProductInfo(consumableProductIdList: List<String>, subscriptionProductIdList: List<String>,
                          listener: (Boolean, List<ProductInfo>, List<ProductInfo>) -> Unit) {
        val consumableProductReq = ProductInfoReq().apply {
            priceType = IapClient.PriceType.IN_APP_CONSUMABLE
            productIds = consumableProductIdList
        }
        val subscriptionProductReq = ProductInfoReq().apply {
            priceType = IapClient.PriceType.IN_APP_SUBSCRIPTION
            productIds = subscriptionProductIdList
        }

        // Cleared before each type so consumable and subscription results are not mixed.
        innerGetProductResponse = mutableListOf()
        internalObtainProductInfo(consumableProductReq.productIds, consumableProductReq.priceType) { consumableSuccess, consumableProducts ->
            innerGetProductResponse = mutableListOf()
            internalObtainProductInfo(subscriptionProductReq.productIds, subscriptionProductReq.priceType) { subscriptionSuccess, subscriptionProducts ->
                listener(consumableSuccess && subscriptionSuccess, consumableProducts, subscriptionProducts)
            }
        }
    }

    private var innerGetProductResponse: MutableList<ProductInfo> = mutableListOf()
    /**
     * Batch size limit. Larger id lists are split into chunks of this size and requested one after
     * another.
     */
    private var reqProductCount = 200 // 한번에 요청할 수 있는 상품 갯수 제한
    /**
     * Used only in log lines; counts the batches already sent and is reset to 0 when the final
     * batch returns.
     */
    private var reqCount = 0

    // 요청한 ProductID 갯수가 제한된 갯수를 넘을 경우 재귀적으로 반복
    private fun internalObtainProductInfo(reqProductIds: List<String>,
                                          reqPriceType: Int,
                                          listener: (Boolean, List<ProductInfo>) -> Unit) {
        LoggerImpl.d("[Huawei] ObtainProductInfo, reqProductIds size : ${reqProductIds.size}, reqProductIds info: $reqProductIds")
        // Example: 450 ids sends ids 0–199, recurses with the 250 left, sends 200 more, then
        // recurses with the final 50. That last call takes the else branch and reports all results
        // gathered in innerGetProductResponse.
        if (reqProductIds.size > reqProductCount) {
            LoggerImpl.i("[Huawei] more than 100(reqProductCount) PID lists. (request count : ${reqCount++}), type : $reqPriceType")
            var current = mutableListOf<String>()
            reqProductIds.forEachIndexed { index, value ->
                if (index < reqProductCount) current.add(value)
            }
            // The next batch starts only inside this callback, so requests run in sequence and
            // results are appended in the order of the ids.
            innerGetProductData(current, reqPriceType) {
                innerGetProductResponse.addAll(it)

                var reuse = mutableListOf<String>()
                reqProductIds.forEachIndexed { index, value ->
                    if (index >= reqProductCount) reuse.add(value)
                }
                internalObtainProductInfo(reuse, reqPriceType, listener)
            }
        } else {
            LoggerImpl.i("[Huawei] less than 100(reqProductCount) PID lists. (request count : $reqCount), type : $reqPriceType")
            // Also handles an empty id list (size 0), which still sends one request.
            innerGetProductData(reqProductIds, reqPriceType) {
                reqCount = 0
                innerGetProductResponse.addAll(it)
                listener(true, innerGetProductResponse)
            }
        }
    }
    /**
     * Sends a single product query. A failed request is passed on as an empty list, so callers
     * cannot tell it apart from a query that found nothing.
     */
    private fun innerGetProductData(productIds: List<String>, productPriceType: Int,
                                    listener: (List<ProductInfo>) -> Unit) {
        LoggerImpl.d("[Huawei] innerGetProductData")
        // 쿼리 요청하는 함수
        val productInfoReq = ProductInfoReq().apply {
            this.priceType = productPriceType
            this.productIds = productIds
        }
        Iap.getIapClient(HiveActivity.recentActivity).obtainProductInfo(productInfoReq)
            .addOnSuccessListener {
                listener(it.productInfoList.toMutableList())
            }.addOnFailureListener {
                listener(mutableListOf())
            }
    }

    /**
     * On success the returned status carries the payment screen. It is launched here, and the
     * outcome arrives later through onActivityResult under purchaseRequestCode.
     */
    fun createPurchaseIntent(product: ProductInfo,
                             iapPayload: String?,
                             listener: (Boolean, String, PurchaseResultInfo?) -> Unit) {
        LoggerImpl.d("[Huawei] createPurchaseIntent")
        val purchaseIntentReq = PurchaseIntentReq().apply {
            productId = product.productId
            priceType = product.priceType
            // The developer payload is set only when one is given, so the request's default value
            // stays untouched for null.
            if (iapPayload != null) {
                developerPayload = iapPayload
            }
        }
        val task = Iap.getIapClient(HiveActivity.recentActivity).createPurchaseIntent(purchaseIntentReq)
        task.addOnSuccessListener { result ->
            val status = result.status
            if (status.hasResolution()) {
                purchaseListener = listener
                status.startResolutionForResult(HiveActivity.recentActivity, purchaseRequestCode)
            } else {
                // Without a resolution there is no screen to show, so the failure is reported
                // immediately and purchaseListener is left unchanged.
                val error = "createPurchaseIntent success but invalid status. ${status}"
                LoggerImpl.w(error)
                listener(false, error, null)
            }
        }.addOnFailureListener {
            val error = if (it is IapApiException) {
                "obtainOwnedPurchases - failed(IapApiException):\n ${it.status}"
            } else {
                "obtainOwnedPurchases - failed(unknown):\n $it"
            }
            LoggerImpl.w(error)
            listener(false, error, null)
        }
    }

    /**
     * {iapProductID},{HuaweiPurchaseJsonData},{HuaweiPurchaseJsonDataSignature}
     */
    private val ownedPurchases = mutableListOf<Triple<String, String, String>>()

    /**
     * Clears the shared list, then gathers every page of owned purchases for the given price type.
     */
    fun obtainOwnedPurchases(priceType: Int, listener: (Boolean, String, MutableList<Triple<String, String, String>>) -> Unit) {
        ownedPurchases.clear()
        val req = OwnedPurchasesReq().apply {
            this.priceType = priceType
        }
        internalObtainOwnedPurchases(req, listener)
    }

    /**
     * Each page is appended to ownedPurchases. A non-blank continuationToken is written into the
     * same request object, which is sent again for the next page. The listener receives the
     * helper's own list, which the next obtainOwnedPurchases call clears.
     */
    private fun internalObtainOwnedPurchases(req: OwnedPurchasesReq,
                                             listener: (Boolean, String, MutableList<Triple<String, String, String>>) -> Unit) {
        LoggerImpl.d("[Huawei] obtainOwnedPurchases")
        val task = Iap.getIapClient(HiveActivity.recentActivity).obtainOwnedPurchases(req)
        task.addOnSuccessListener { result ->
            result?.inAppPurchaseDataList?.let {
                // The item, purchase data and signature lists are read at the same index, bounded
                // by the purchase data list's size, so they are treated as parallel lists.
                for (i in 0 until it.size) {
                    ownedPurchases.add(Triple(result.itemList[i], result.inAppPurchaseDataList[i], result.inAppSignature[i]))
                }
            }
            if (result.continuationToken.isNullOrBlank()) {
                listener(true, "success", ownedPurchases)
            } else {
                req.continuationToken = result.continuationToken
                internalObtainOwnedPurchases(req, listener)
            }
        }.addOnFailureListener {
            val error = if (it is IapApiException) {
                "obtainOwnedPurchases - failed(IapApiException):\n ${it.status}"
            } else {
                "obtainOwnedPurchases - failed(unknown):\n $it"
            }
            LoggerImpl.w(error)
            // On failure the pages already collected are still passed along with the error.
            listener(false, error, ownedPurchases)
        }
    }

    /**
     * Consumes the purchase identified by the token. Only returnCode 0 counts as success; any
     * other code reports the SDK's error message and status.
     */
    fun consumeOwnedPurchase(purchaseToken: String, listener: (Boolean, String) -> Unit) {
        LoggerImpl.d("[Huawei] consumeOwnedPurchase")
        val consumeOwnedPurchaseReq = ConsumeOwnedPurchaseReq().apply {
            this.purchaseToken = purchaseToken
        }
        val consumeOwnedPurchaseTask =
            Iap.getIapClient(HiveActivity.recentActivity).consumeOwnedPurchase(consumeOwnedPurchaseReq)
        consumeOwnedPurchaseTask.addOnSuccessListener { result ->
            if (result.returnCode == 0) { // consumeOwnedPurchase success.
                listener(true, "success")
            } else {
                listener(false, "consumeOwnedPurchase - failed.\n ${result.errMsg}\n ${result.status}")
            }
        }.addOnFailureListener {
            val error = if (it is IapApiException) {
                "consumeOwnedPurchase - failed(IapApiException):\n ${it.status}"
            } else {
                "consumeOwnedPurchase - failed(unknown):\n $it"
            }
            LoggerImpl.w(error)
            listener(false, error)
        }
    }

    fun onActivityResult(activity: Activity,
                         requestCode: Int,
                         resultCode: Int,
                         data: Intent?) {
        // Request codes not matched here are ignored, so results meant for other flows pass
        // through untouched.
        when (requestCode) {
            envReadyRequestCode -> {
                val returnCode = IapClientHelper.parseRespCodeFromIntent(data)
                val message = IapClientHelper.parseRespMessageFromIntent(data)
                LoggerImpl.i("isHuaweiEnvReady - resolution result: $returnCode(${returnCode == 0}): $message")
                // Readiness is judged only from the response code parsed from the intent;
                // resultCode is not consulted in this branch.
                envReadyListener?.invoke(returnCode == 0)
            }
            purchaseRequestCode -> {
                if (data == null) {
                    // Without result data there is nothing to parse, so the failure message
                    // carries resultCode instead.
                    purchaseListener?.invoke(false, "purchase result data invalid.($resultCode)", null)
                } else {
                    var purchaseResultInfo = Iap.getIapClient(HiveActivity.recentActivity).parsePurchaseResultInfoFromIntent(data)
                    // A blank message is replaced so the listener always gets a non-empty string.
                    if (purchaseResultInfo.errMsg.isNullOrBlank()) {
                        purchaseResultInfo.errMsg = "unknown(null) error"
                    }
                    // Here true only means the result intent was parsed; whether the purchase went
                    // through is in purchaseResultInfo itself.
                    purchaseListener?.invoke(true, purchaseResultInfo.errMsg, purchaseResultInfo)
                }
            }
        }
    }
}
