/*
 * Routes payment requests from the shared contract to two vendor SDKs. purchaseByAmount_test goes
 * through MiCommplatform.miUniPay, while purchase_oppo and oppoDoPay go through
 * GameCenterSDK.doSinglePay. Each call builds that SDK's request object from its arguments, starts
 * the pay flow with an anonymous callback, and translates the callback into the contract's
 * listener. Apart from the constant tag, the only state is the connection flag, which
 * isConnectOppo refreshes from AuthManager.
 */
package com.example.thirdpartysdkwrapper.iapv4

import android.app.Activity
import android.util.Log
import com.example.thirdpartysdkwrapper.AuthManager
import com.example.thirdpartysdkwrapper.vivoconfig.bean.OrderBean
import com.nearme.game.sdk.GameCenterSDK
import com.nearme.game.sdk.callback.SinglePayCallback
import com.nearme.game.sdk.common.model.biz.PayInfo
import com.xiaomi.gamecenter.sdk.MiCommplatform
import com.xiaomi.gamecenter.sdk.OnPayProcessListener
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo
import java.util.Random

object IAPv4ProviderOppo : IAPV4SDK {
    val TAG = "IAPv4ProviderOppo"
    /**
     * Set from AuthManager.isLoginOppo() each time isConnectOppo runs, so it holds the result of
     * the most recent check.
     */
    private var isconnect_oppo = false

    override fun getUid(): String {
        TODO("Not yet implemented")
    }

    override fun isConnectOppo(listener: (Boolean, String) -> Unit) {
        isconnect_oppo = AuthManager.isLoginOppo()
        // The listener is called synchronously on the caller's thread, with false and
        // connect_failure when no login is present.
        if (isconnect_oppo) {
            listener(isconnect_oppo, "connect_success")
        } else {
            listener(isconnect_oppo, "connect_failure")
        }

    }

    override fun isConnectVivo(listener: (Boolean, String) -> Unit) {
        TODO("Not yet implemented")
    }

    override fun marketConnect(listener: (Boolean, String) -> Unit) {
        TODO("Not yet implemented")
    }

    override fun purchase(
        activity: Activity,
        cpOrderId: String,
        marketPid: String,
        quantity: Int,
        listener: (Boolean, String, String) -> Unit
    ) {
        TODO("Not yet implemented")
    }

    override fun purchaseByAmount(
        activity: Activity,
        cpOrderId: String,
        userinfo: String,
        quantity: Int,
        listener: (Boolean, String, String) -> Unit
    ) {
        TODO("Not yet implemented")
    }

    override fun purchaseByAmount_test(
        activity: Activity,
        cpOrderId: String,
        userinfo: String,
        quantity: Int,
        listener: (Boolean, String, String) -> Unit
    ) {
        val buyInfo = MiBuyInfo()
        buyInfo.cpOrderId = cpOrderId
        buyInfo.cpUserInfo = userinfo // 透传信息
        // The quantity parameter is stored as MiBuyInfo.amount, not as an item count, and no
        // product id is set on this request.
        buyInfo.amount = quantity

        MiCommplatform.getInstance()
            .miUniPay(activity, buyInfo, object : OnPayProcessListener {
                override fun finishPayProcess(code: Int) {
                    // Maps the SDK finish code to a reason string: 0 gives success, -18004 cancel,
                    // -18003 failure, -18006 action_executed, and any other code other_failure.
                    // Every branch passes the caller's cpOrderId back unchanged as the third
                    // argument.
                    when (code) {
                        0 -> {
                            listener(true, "success", cpOrderId)
                        }

                        -18004 -> {
                            listener(false, "cancel", cpOrderId)
                        }

                        -18003 -> {
                            listener(false, "failure", cpOrderId)
                        }

                        -18006 -> {
                            listener(false, "action_executed", cpOrderId)
                        }

                        else -> {
                            listener(false, "other_failure", cpOrderId)
                        }
                    }
                }
            })
    }

    override fun purchase_oppo(
        activity: Activity,
        orderId: String,
        marketPid: String,
        quantity: Int,
        productName: String,
        productDesc: String,
        callbackUrl: String,
        listener: (Boolean, String, String) -> Unit
    ) {
        // 创建支付参数
        val payInfo = PayInfo(orderId, callbackUrl, quantity)
        // PayInfo takes the order id, the callback URL and quantity as positional constructor
        // arguments; the name and description are set afterwards through setters.
        payInfo.setProductName(productName)
        payInfo.setProductDesc(productDesc)

        // 发起支付（需传入 callback）
        GameCenterSDK.getInstance().doSinglePay(activity, payInfo, object : SinglePayCallback {
            override fun onSuccess(resultMsg: String) {
                // Success and failure both pass the caller's orderId back. onFailure does not
                // forward resultCode, so listeners can tell failures apart only by resultMsg.
                listener(true, resultMsg, orderId)
            }

            override fun onFailure(resultMsg: String, resultCode: Int) {
                listener(false, resultMsg, orderId)
            }

            override fun onCallCarrierPay(info: PayInfo?, byMsg: Boolean) {
                // 运营商支付回调（可选实现）
            }
        })
    }


    override fun restore(listener: (Boolean, List<String>) -> Unit) {
        TODO("Not yet implemented")
    }

    override fun transactionFinish(marketPid: String, listener: (Boolean, String) -> Unit) {
        TODO("Not yet implemented")
    }

    override fun vivoPay(
        activity: Activity,
        amount: String,
        listener: (Int, String, OrderBean?) -> Unit
    ) {
        TODO("Not yet implemented")
    }

    override fun oppoDoPay(
        activity: Activity,
        amount: Int,
        productName: String,
        productDesc: String,
        listener: (resultCode: Int, resultMsg: String) -> Unit
    ) {
        // 1. 生成订单号（时间戳 + 随机数）
        val cporderId = "${System.currentTimeMillis()}${Random().nextInt(1000)}"

        // 2. 透传字段
        val extras = "自定义字段"

        // 3. 构建PayInfo对象
        val payInfo = PayInfo(cporderId, extras, amount)
        // The order id built above joins the millisecond timestamp and an unpadded random 0–999
        // value. For example, 1700000000000 and 42 give 170000000000042, so ids vary in length.
        // The fixed extras string sits in the constructor slot that purchase_oppo fills with
        // callbackUrl.
        payInfo.productName = productName
        payInfo.productDesc = productDesc

        // 4. 发起支付
        GameCenterSDK.getInstance().doSinglePay(activity, payInfo,
            object : SinglePayCallback {
                override fun onSuccess(resultMsg: String) {
                    Log.d(TAG, "Pay success: $resultMsg")
                    // Success always reports code 0 with the fixed text success; the SDK's
                    // resultMsg is only logged.
                    listener(0, "success")
                }

                override fun onFailure(resultMsg: String, resultCode: Int) {
                    Log.e(TAG, "Pay failed: $resultMsg")
                    // Only resultCode 1004 is labelled cancel. Every other failure keeps its SDK
                    // code and is labelled failed, so callers can still branch on the raw code.
                    if (resultCode == 1004) { //此处针对点击取消
                        listener(resultCode, "cancel")
                    } else {
                        listener(resultCode, "failed")
                    }

                }

                // Carrier-pay notifications are accepted and ignored, so this path never calls the
                // listener.
                override fun onCallCarrierPay(
                    payInfo: PayInfo?,
                    showFailedWithoutTip: Boolean
                ) {
                }


            })
    }

}
