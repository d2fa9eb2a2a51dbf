/*
 * Runs the vivo payment flow for the shared contract. vivoPay reads the logged-in uid from
 * AuthManager, builds an OrderBean through createOrderBean, has VivoSign turn the uid and the
 * order into pay parameters, and launches VivoUnionHelper.payV2. The pay callback maps vivo result
 * codes onto the listener. On success it first reports the transaction number through
 * completeOrder and then notifies the caller. Fields that each vivoPay call overwrites hold the
 * last uid, order number and amount, so only the most recent order is kept.
 */
package com.example.thirdpartysdkwrapper.iapv4

import android.app.Activity
import android.util.Log
import com.example.thirdpartysdkwrapper.AuthManager
import com.example.thirdpartysdkwrapper.vivoconfig.VivoSign
import com.example.thirdpartysdkwrapper.vivoconfig.bean.OrderBean
import com.example.thirdpartysdkwrapper.vivoconfig.bean.RoleInfoBean
import com.example.thirdpartysdkwrapper.vivoconfig.util.VivoUnionHelper
import com.vivo.unionsdk.open.OrderResultInfo
import com.vivo.unionsdk.open.VivoPayCallback

object IAPv4ProviderVivo : IAPV4SDK {
    val TAG = "IAPv4ProviderVivo"
    /**
     * Refreshed from AuthManager.isLoginVivo() on each isConnectVivo call.
     */
    private var isconnect_vivo = false
    /**
     * Set at the start of vivoPay. A null or empty value aborts the payment before any order is
     * built.
     */
    private var uid: String? = null
    /**
     * These two fields hold the order number and amount from the latest createOrderBean call, and
     * each new order overwrites them.
     */
    private var cpPayOrderNumber: String? = null
    private var cpOrderAmount: String? = null
    override fun getUid(): String {
        TODO("Not yet implemented")
    }

    override fun isConnectOppo(listener: (Boolean, String) -> Unit) {
        TODO("Not yet implemented")
    }

    override fun isConnectVivo(listener: (Boolean, String) -> Unit) {
        isconnect_vivo = AuthManager.isLoginVivo()
        if (isconnect_vivo) {
            listener(isconnect_vivo, "connect_success")
        } else {
            listener(isconnect_vivo, "connect_failure")
        }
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
        orderId: String,
        userinfo: String,
        quantity: Int,
        listener: (Boolean, String, String) -> Unit
    ) {
        TODO("Not yet implemented")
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
        TODO("Not yet implemented")
    }

    override fun oppoDoPay(
        activity: Activity,
        amount: Int,
        productName: String,
        productDesc: String,
        listener: (resultCode: Int, resultMsg: String) -> Unit
    ) {
        TODO("Not yet implemented")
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
        uid = AuthManager.getVivoUid()
        // Returns -1 with a null OrderBean. Only the message separates this case from a user
        // cancel, which also uses -1.
        if (uid.isNullOrEmpty()) {
            listener(-1, "请先登录", null)
            return
        }
        // 1. 创建 OrderBean
        val orderBean = createOrderBean(amount)

        // 2. 构建支付参数
        val payInfo = VivoSign.createPayInfo(uid, orderBean)
        // 3. 启动支付
        VivoUnionHelper.payV2(
            activity, payInfo,
            object : VivoPayCallback {
                override fun onVivoPayResult(resultCode: Int, orderResultInfo: OrderResultInfo?) {
                    Log.i(
                        TAG, "onVivoPayResult: transNo=" + orderResultInfo?.transNo
                    )
                    // Only code 0 yields the OrderBean. A cancel passes -1, and the unknown state
                    // -100 is re-reported as -2, which tells the caller to query the order on the
                    // server. Any other code is forwarded unchanged, with its value in the
                    // message.
                    when (resultCode) {
                        0 -> {
                            //支付成功,发放用户商品
                            completeOrder(orderResultInfo)
                            // completeOrder runs before the listener, so the transaction is
                            // reported even if the listener throws.
                            listener(0, "支付成功", orderBean)
                        }

                        -1 -> {
                            //支付取消
                            listener(-1, "取消支付", null)

                        }

                        -100 -> {
                            //未知状态,需要开发者到服务端查询订单状态以防漏单
                            listener(-2, "未知状态，请查询订单", null)
                        }

                        else -> {  //其它是支付失败
                            listener(resultCode, "支付失败 code=$resultCode", null)
                        }

                    }
                }
            })

    }

    /**
     * Reports one transaction number as complete through VivoUnionHelper, with false as the second
     * argument. A null result returns early, so nothing is reported when the SDK supplied no
     * OrderResultInfo.
     */
    fun completeOrder(orderResultInfo: OrderResultInfo?) {
        if (orderResultInfo == null) return
        //上报订单
        VivoUnionHelper.reportOrderComplete(
            listOf<String>(
                orderResultInfo.transNo
            ), false
        )
    }

    /**
     * 创建测试 OrderBean
     */
    private fun createOrderBean(amount: String): OrderBean {
        // The order number is the current time in milliseconds as a decimal string. It is stored
        // in cpPayOrderNumber together with the amount before the bean is built.
        val orderNumber = System.currentTimeMillis().toString()
        cpPayOrderNumber = orderNumber
        cpOrderAmount = amount
        val roleInfo = RoleInfoBean(
            balance = "余额",           // 角色余额
            vipLevel = "vip",           // VIP 等级
            level = "等级",             // 角色等级
            party = "工会",             // 所属工会
            roleId = "角色ID",          // 角色 ID
            roleName = "角色名",        // 角色名
            serverName = "区服信息"     // 区服信息
        )

        // Only cpOrderNumber and orderAmount change from call to call; the other fields, including
        // roleInfo, are fixed values.
        return OrderBean(
            cpOrderNumber = orderNumber,
            extInfo = "ext",                  // 扩展信息，可自定义
            notifyUrl = "http://your_notify_url", // 异步支付回调地址
            orderAmount = amount,               // 订单金额
            orderTitle = "商品名称",           // 商品名称
            orderDesc = "商品描述",            // 商品描述
            roleInfo = roleInfo
        )
    }
}
