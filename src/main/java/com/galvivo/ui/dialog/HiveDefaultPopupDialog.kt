/*
 * Collects popup settings into a HivePopupDialogParams and turns them into a
 * HiveDefaultPopupDialog. Every setter returns the builder so calls chain, and create() works
 * after any subset of them. Button lambdas are wrapped as View.OnClickListeners that ignore the
 * clicked view.
 */
package com.galvivo.ui.dialog

import android.app.Activity
import android.content.Context
import android.view.View
import androidx.core.text.HtmlCompat

/**
 * The SDK's default popup, made with [Builder].
 */
class HiveDefaultPopupDialog(context: Context, params: HivePopupDialogParams) : HivePopupDialog(context, params) {

    class Builder(private val activity: Activity) {
        private val params = HivePopupDialogParams()
        private var dismissListener: (() -> Unit)? = null

        fun setTitle(title: String?) = apply { params.title = title }

        fun setHtmlMessage(html: String) = apply {
            // Legacy mode parses the HTML into styled text, so markup shows as formatting rather
            // than as literal tags.
            params.message = HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY)
        }

        fun setMainButton(text: String?, onClick: () -> Unit) = apply {
            params.mainButtonText = text
            params.mainButtonListener = View.OnClickListener { onClick() }
        }

        fun setSubButton(text: String?, onClick: () -> Unit) = apply {
            params.subButtonText = text
            params.subButtonListener = View.OnClickListener { onClick() }
        }

        /** Runs whenever the popup closes: by a button, by back, or by dismiss(). */
        fun setDismissListener(listener: () -> Unit) = apply { dismissListener = listener }

        /**
         * The builder's own params object is handed over, and a dismiss listener is attached only
         * if one was set.
         */
        fun create(): HiveDefaultPopupDialog = HiveDefaultPopupDialog(activity, params).apply {
            dismissListener?.let { listener -> setOnDismissListener { listener() } }
        }
    }
}
