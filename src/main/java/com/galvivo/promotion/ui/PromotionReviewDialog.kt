/*
 * Shows a review prompt built from a Review and reports its button, cancel and show events to an
 * optional listener. The dialog is built in the constructor. onConfigurationChanged dismisses it,
 * rebuilds it against the new activity and shows it again. The main button opens the review URL,
 * if there is one, before reporting onReview.
 */
package com.galvivo.promotion.ui

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.View
import com.galvivo.core.Logger
import com.galvivo.core.startActivityCatching
import com.galvivo.promotion.ui.model.Review
import com.galvivo.ui.dialog.HivePopupDialog

/**
 * promotion review dialog for gameHive.
 */
internal class PromotionReviewDialog(
    activity: Activity,
    private val review: Review,
    private val listener: PromotionReviewDialogListener?
) {

    /**
     * Replaced on each configuration change, so cancel, dismiss and show always act on the latest
     * built dialog.
     */
    private var reviewDialog: PromotionPopupDialog

    init {
        reviewDialog = createDialog(activity)
    }

    fun cancel() {
        reviewDialog.cancel()
    }

    fun dismiss() {
        reviewDialog.dismiss()
    }

    fun onConfigurationChanged(activity: Activity, newConfig: Configuration) {
        reviewDialog.dismiss()
        reviewDialog = createDialog(activity)
        // Clears the show listener that createDialog attached, so onDialogShow is reported for the
        // first display but not again after a rebuild.
        reviewDialog.setOnShowListener(null)
        show()
    }

    fun show() {
        if (reviewDialog.isShowing) {
            return
        }
        // Posting to the main looper lets show be called from any thread. The isShowing check only
        // skips the post while the dialog is already visible.
        Handler(Looper.getMainLooper()).post(Runnable { reviewDialog.show() })
    }

    private fun createDialog(activity: Activity): PromotionPopupDialog {
        val builder = PromotionPopupDialog.Builder(activity)
        builder.setTitle(review.title)
        builder.setMessage(review.msg)
        builder.setCloseButton(review.no, View.OnClickListener {
            if (listener != null) {
                listener.onCancel()
            }
        })
        builder.setSubButton(review.next, View.OnClickListener {
            if (listener != null) {
                listener.onNext()
            }
        })
        builder.setMainButton(review.ok, View.OnClickListener {
            // A blank URL skips launching the viewer, but onReview is still reported.
            if (!review.url.isBlank()) {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(review.url))
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                activity.startActivityCatching(intent) {
                    Logger.w("[PromotionReviewDialog] init\ne: " + it.message)
                }
            }
            if (listener != null) {
                listener.onReview()
            }
        })

        builder.setDialogType(HivePopupDialog.HivePopupDialogParams.NativeDialogType.PROMOTION_REVIEW)

        val dialog = builder.create()
        dialog.setCancelable(true)
        // A back press or outside tap is reported as onNext, the same as the sub button, not as
        // onCancel.
        dialog.setOnCancelListener(DialogInterface.OnCancelListener {
            if (listener != null) {
                listener.onNext()
            }
        })
        dialog.setOnShowListener(DialogInterface.OnShowListener {
            if (listener != null) listener.onDialogShow()
        })

        return dialog
    }

    interface PromotionReviewDialogListener {
        fun onReview()
        fun onCancel()
        fun onNext()
        fun onDialogShow()
    }

}
