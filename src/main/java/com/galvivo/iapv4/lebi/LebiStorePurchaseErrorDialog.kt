/*
 * Shows a purchase-error popup with an empty title, a theme-colored message and one button whose
 * click does nothing by itself. The caller's callback runs from the dismiss listener, so it fires
 * once the popup closes. show posts to the main looper, and onConfigurationChanged rebuilds the
 * popup for the new activity without running the callback for the old one.
 */
package com.galvivo.iapv4.lebi

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.galvivo.core.Configuration
import com.galvivo.core.configuration.HiveTheme
import com.galvivo.ui.Resource
import com.galvivo.ui.dialog.HiveDefaultPopupDialog

internal class LebiStorePurchaseErrorDialog(activity: Activity, private val listener: () -> Unit) {
    private val textTitle = ""
    private var textMessage =  Resource.getString("hive_lebistore_purchase_error_dialog_message") ?: ""
    private var textBtn =  Resource.getString("hive_lebistore_purchase_error_dialog_btn") ?: ""

    /**
     * Built during construction, so the text properties above must be declared first.
     */
    private var lebiPurchaseErrorDialog: HiveDefaultPopupDialog = createDialog(activity)

    private fun createDialog(activity: Activity): HiveDefaultPopupDialog {
        val builder = HiveDefaultPopupDialog.Builder(activity)

        var messageColor = "#828FAB"
        // The light theme uses #627793, and every other theme uses #828FAB.
        if (Configuration.hiveTheme == HiveTheme.HiveLight) {
            messageColor = "#627793"
        }

        val htmlMessage = "<font color=\"${messageColor}\">${textMessage}</font>"

        builder.setTitle(textTitle)
        builder.setHtmlMessage(htmlMessage)
        builder.setMainButton(textBtn) {

        }
        builder.setDismissListener {
            listener.invoke()
        }
        return builder.create()
    }

    fun show() {
        Handler(Looper.getMainLooper()).post {
            lebiPurchaseErrorDialog.show()
        }
    }

    fun onConfigurationChanged(activity: Activity, newConfig: android.content.res.Configuration) {
        // Cleared before dismiss so that the rebuild does not invoke the callback.
        lebiPurchaseErrorDialog.setOnDismissListener(null)
        lebiPurchaseErrorDialog.dismiss()
        lebiPurchaseErrorDialog = createDialog(activity)

        show()
    }

    fun dismiss() {
        lebiPurchaseErrorDialog.dismiss()
    }
}
