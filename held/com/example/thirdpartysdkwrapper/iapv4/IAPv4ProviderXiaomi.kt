/*
 * Adapts the IAPV4SDK contract to the Xiaomi game center payment SDK as one shared object.
 * Connection status comes from AuthManager's login flag, not from the store. Both purchase paths
 * build a MiBuyInfo, pass it to miUniPay, and turn the integer result from finishPayProcess into a
 * success flag and a short status string, echoing the caller's cpOrderId. Transaction finishing
 * and restore answer at once with no store work.
 */
package com.example.thirdpartysdkwrapper.iapv4

import android.app.Activity

import com.example.thirdpartysdkwrapper.AuthManager
import com.example.thirdpartysdkwrapper.vivoconfig.bean.OrderBean
import com.xiaomi.gamecenter.sdk.MiCommplatform
import com.xiaomi.gamecenter.sdk.OnPayProcessListener
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo

object IAPv4ProviderXiaomi : IAPV4SDK {

    /**
     * Holds the login flag copied at the last marketConnect call; only that method writes or reads
     * it, and it is false until that call runs.
     */
    private var isconnect = false

    override fun marketConnect(listener: (Boolean, String) -> Unit) {
        // Connection succeeds exactly when AuthManager reports a login, and the listener is
        // invoked synchronously on the calling thread.
        isconnect = AuthManager.isLogin
        if (isconnect){
            listener(isconnect,"connect_success")
        }else{
            listener(isconnect,"connect_failure")
        }
    }

    override fun purchase(
        activity: Activity,
        cpOrderId: String,
        marketPid: String,
        quantity: Int,
        listener: (Boolean, String, String) -> Unit) {
        // Identifies the item by product code and count, whereas purchaseByAmount sets an amount
        // and user info instead.
        val miBuyInfo = MiBuyInfo().apply {
            this.cpOrderId = cpOrderId
            this.productCode = marketPid
            this.count = quantity
        }
        // The listener fires later from finishPayProcess, with the order id captured from this
        // call.
        MiCommplatform.getInstance().miUniPay(activity, miBuyInfo, object : OnPayProcessListener {
            override fun finishPayProcess(code: Int) {
                // Xiaomi payment result codes
                when (code) {
                    // Only code 0 yields true; every other code yields false, told apart by the
                    // status string, e.g. -18004 gives (false, "cancel", cpOrderId) and an
                    // unlisted 42 gives "other_failure".
                    0 -> {
                        listener(true, "success", cpOrderId)
                    }

                    -18004 -> {
                        listener(false, "cancel", cpOrderId)
                    }

                    -18006 -> {
                        listener(false, "action_executed", cpOrderId)
                    }

                    -18003 -> {
                        listener(false, "failure", cpOrderId)
                    }
                    else -> {
                        listener(false, "other_failure", cpOrderId)
                    }
                }
            }

        })
    }

    override fun purchaseByAmount(
        activity: Activity,
        cpOrderId: String,
        userinfo: String,
        quantity: Int,
        listener: (Boolean, String, String) -> Unit) {
        // quantity is stored as amount and userinfo as cpUserInfo; no productCode is set.
        val miBuyInfo = MiBuyInfo().apply {
            this.cpOrderId = cpOrderId
            this.cpUserInfo = userinfo
            this.amount = quantity
        }

        // The result mapping is identical to purchase, so a change to either code table must be
        // mirrored in the other.
        MiCommplatform.getInstance().miUniPay(activity, miBuyInfo, object : OnPayProcessListener {
            override fun finishPayProcess(code: Int) {
                // Xiaomi payment result codes
                when (code) {
                    0 -> {
                        listener(true, "success", cpOrderId)
                    }

                    -18004 -> {
                        listener(false, "cancel", cpOrderId)
                    }

                    -18006 -> {
                        listener(false, "action_executed", cpOrderId)
                    }

                    -18003 -> {
                        listener(false, "failure", cpOrderId)
                    }
                    else -> {
                        listener(false, "other_failure", cpOrderId)
                    }
                }
            }

        })
    }

    override fun transactionFinish(
        marketPid: String,
        listener: (Boolean, String) -> Unit) {
        // Reports success without contacting Xiaomi, whatever marketPid is.
        listener(true, "Transaction finished successfully.")
    }

    override fun restore(listener: (Boolean, List<String>?) -> Unit) {
        // Always reports false with a null list, so callers must handle null rather than an empty
        // list.
        listener(false,null)
    }

    override fun purchaseByAmount_test(
        activity: Activity,
        cpOrderId: String,
        userinfo: String,
        quantity: Int,
        listener: (Boolean, String,String) -> Unit) {
        TODO("Not yet implemented")
    }

    override fun oppoDoPay(
        activity: Activity,
        amount: Int,
        productName: String,
        productDesc: String,
        listener: (Int, String) -> Unit) {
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
        listener: (Boolean, String, String) -> Unit) {
        TODO("Not yet implemented")
    }

    override fun getUid(): String {
        // Returns AuthManager's current UID rather than a value from the Xiaomi SDK.
        return AuthManager.UID
    }

    override fun vivoPay(
        activity: Activity,
        amount: String,
        listener: (Int, String, OrderBean) -> Unit) {
        TODO("Not yet implemented")
    }

    override fun isConnectOppo(listener: (Boolean, String) -> Unit) {
        TODO("Not yet implemented")
    }

    override fun isConnectVivo(listener: (Boolean, String) -> Unit) {
        TODO("Not yet implemented")
    }
}
