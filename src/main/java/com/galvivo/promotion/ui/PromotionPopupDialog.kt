/*
 * Builds the promotion's popup as a HivePopupDialog: the Builder fills one params object through
 * chained setters, and create passes it to the dialog with the activity.
 */
package com.galvivo.promotion.ui

import android.app.Activity
import android.content.Context
import android.view.View
import com.galvivo.ui.dialog.HivePopupDialog
import com.galvivo.ui.dialog.HivePopupDialog.HivePopupDialogParams

/**
 * The promotion's popup: a HivePopupDialog put together by its Builder.
 */
class PromotionPopupDialog(context: Context, params: HivePopupDialogParams) : HivePopupDialog(context, params) {

    /**
     * Every setter writes into this single params object and returns the builder. create hands the
     * same object to the dialog, not a copy.
     */
    class Builder(private val activity: Activity) {
        private val params = HivePopupDialogParams()

        fun setTitle(title: String?) = apply { params.title = title }

        fun setMessage(message: String?) = apply { params.message = message }

        /**
         * Each button's text and click listener are set together.
         */
        fun setCloseButton(text: String?, listener: View.OnClickListener) = apply {
            params.closeButtonText = text
            params.closeButtonListener = listener
        }

        fun setSubButton(text: String?, listener: View.OnClickListener) = apply {
            params.subButtonText = text
            params.subButtonListener = listener
        }

        fun setMainButton(text: String?, listener: View.OnClickListener) = apply {
            params.mainButtonText = text
            params.mainButtonListener = listener
        }

        fun setDialogType(type: HivePopupDialogParams.NativeDialogType) = apply { params.dialogType = type }

        /**
         * The activity is the dialog's context.
         */
        fun create(): PromotionPopupDialog = PromotionPopupDialog(activity, params)
    }
}
