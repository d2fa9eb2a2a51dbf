/*
 * Asks whether to charge Lebi with a themed two-button popup whose message ends with the balance
 * in a highlight color. The buttons only record the choice in isCharge, and the dismiss listener
 * turns that choice into one onCharge or onCancel call. onConfigurationChanged rebuilds the dialog
 * for the new activity without reporting the old one's dismissal.
 */
package com.galvivo.iapv4.lebi

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.galvivo.core.Configuration
import com.galvivo.core.configuration.HiveTheme
import com.galvivo.ui.Resource
import com.galvivo.ui.dialog.HiveDefaultPopupDialog

internal class LebiStoreChargeDialog(activity: Activity, private val balance: Int, private val listener: LebiChargeListener?) {
    private var textTitle =  Resource.getString("hive_lebistore_charge_dialog_title") ?: ""
    private var textMessage = Resource.getString("hive_lebistore_charge_dialog_message") ?: ""
    private var textBtnLeft = Resource.getString("hive_lebistore_charge_dialog_btn_left") ?: ""
    private var textBtnRight = Resource.getString("hive_lebistore_charge_dialog_btn_right") ?: ""

    /**
     * Built during construction, so the text properties must stay declared above this line.
     */
    private var lebiChargeDialog: HiveDefaultPopupDialog = createDialog(activity)

    private var isCharge = false
    private var isShowing = false

    private fun createDialog(activity: Activity): HiveDefaultPopupDialog {
        val builder = HiveDefaultPopupDialog.Builder(activity)

        var messageColor = "#828FAB"
        var messageHighlightColor = "#F25A5A"
        if (Configuration.hiveTheme == HiveTheme.HiveLight) {
            messageColor = "#627793"
            messageHighlightColor = "#E21212"
        }

        // For example, balance 500 under HiveLight gives the message in #627793 followed by 500 in
        // #E21212.
        val htmlMessage = "<font color=\"${messageColor}\">${textMessage}</font><font color=\"${messageHighlightColor}\">${balance}</font>"

        builder.setTitle(textTitle)
        builder.setHtmlMessage(htmlMessage)
        builder.setSubButton(textBtnLeft) {
            isCharge = false
        }
        builder.setMainButton(textBtnRight) {
            isCharge = true
        }
        // Reports cancel unless the main button set isCharge, so closing without a button counts
        // as cancel.
        builder.setDismissListener {
            if (isCharge) {
                listener?.onCharge()
            } else {
                listener?.onCancel()
            }
        }

        return builder.create()
    }

    fun isShowing(): Boolean = lebiChargeDialog.isShowing
    fun show() {
        // Posted to the main looper so show can be called from any thread.
        Handler(Looper.getMainLooper()).post {
            lebiChargeDialog.show()
        }
    }

    fun onConfigurationChanged(activity: Activity, newConfig: android.content.res.Configuration) {
        // Cleared first so that dismissing the old dialog reaches neither onCharge nor onCancel.
        lebiChargeDialog.setOnDismissListener(null)
        lebiChargeDialog.dismiss()

        lebiChargeDialog = createDialog(activity)

        show()
    }

    fun dismiss() {
        lebiChargeDialog.dismiss()
    }


    internal interface LebiChargeListener {
        /**
         * Charge Lebi 버튼을 선택하여 타겟 아이템을 충전한다.
         */
        fun onCharge()

        /**
         * Cancel 버튼을 선택하여 타겟 아이템 충전을 취소한다.
         */
        fun onCancel()

    }
}
