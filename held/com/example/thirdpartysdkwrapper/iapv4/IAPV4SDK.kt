/*
 * Declares the payment contract that the vendor-specific provider singletons implement: connection
 * checks, several purchase entry points for different store SDKs, restore and transaction
 * completion. Every operation except getUid reports through a Kotlin function listener instead of
 * a return value, so callers must continue their flow inside that callback.
 */
package com.example.thirdpartysdkwrapper.iapv4

import android.app.Activity
import com.example.thirdpartysdkwrapper.vivoconfig.bean.OrderBean

interface IAPV4SDK {
    fun isConnectOppo(listener: (success: Boolean, reason: String) -> Unit)
    fun isConnectVivo(listener: (success: Boolean, reason: String) -> Unit)
    fun marketConnect(listener: (success: Boolean, reason: String) -> Unit)
    /**
     * Purchase variants take a listener with a success flag, a reason string and an order id; the
     * implemented variants pass back the order id they were given.
     */
    fun purchase(
        activity: Activity,
        cpOrderId: String,
        marketPid: String,
        quantity: Int,
        listener: (success: Boolean, reason: String, orderId: String) -> Unit
    )

    fun purchaseByAmount_test(
        activity: Activity,
        orderId: String,
        userinfo: String,
        quantity: Int,
        listener: (success: Boolean, reason: String, orderId: String) -> Unit
    )

    fun purchaseByAmount(
        activity: Activity,
        cpOrderId: String,
        userinfo: String,
        quantity: Int,
        listener: (success: Boolean, reason: String, orderId: String) -> Unit
    )

    fun purchase_oppo(
        activity: Activity,
        orderId: String,
        marketPid: String,
        quantity: Int,
        productName: String,
        productDesc: String,
        callbackUrl: String,
        listener: (success: Boolean, reason: String, orderId: String) -> Unit
    )

    /**
     * Unlike the purchase variants, oppoDoPay and vivoPay report a numeric result code first, and
     * vivoPay also passes an OrderBean that may be null.
     */
    fun oppoDoPay(
        activity: Activity,
        amount: Int,
        productName: String,
        productDesc: String,
        listener: (resultCode: Int, resultMsg: String) -> Unit
    )

    fun vivoPay(
        activity: Activity,
        amount: String,
        listener: (Int, String, OrderBean?) -> Unit
    )

    fun getUid(): String

    fun restore(listener: (success: Boolean, trxIds: List<String>) -> Unit)
    fun transactionFinish(marketPid: String, listener: (success: Boolean, reason: String) -> Unit)
}
