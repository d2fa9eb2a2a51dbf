package com.galvivo.ui.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.TextView
import com.galvivo.ui.R
import com.galvivo.ui.databinding.HiveDefaultPopupBinding
import com.galvivo.ui.view.HiveAnimationButton

/**
 * A popup on the hive_default_popup layout showing what its [params] give: title, message, and a
 * main, a sub and a close button. A button without text is hidden; the close button shows its text
 * as a third text button, or else, with a listener, as the close image. Each button runs its
 * listener, then closes the popup.
 */
open class HivePopupDialog(context: Context, val params: HivePopupDialogParams) : Dialog(context) {

    class HivePopupDialogParams {
        enum class NativeDialogType { DEFAULT, PROMOTION_REVIEW }

        var dialogType = NativeDialogType.DEFAULT
        var title: CharSequence? = null
        var message: CharSequence? = null
        var mainButtonText: CharSequence? = null
        var mainButtonListener: View.OnClickListener? = null
        var subButtonText: CharSequence? = null
        var subButtonListener: View.OnClickListener? = null
        var closeButtonText: CharSequence? = null
        var closeButtonListener: View.OnClickListener? = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        val binding = HiveDefaultPopupBinding.inflate(layoutInflater)
        setContentView(binding.root)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        binding.hiveDefaultPopupDialogTitle.text = params.title
        binding.hiveDefaultPopupDialogMessage.text = params.message
        setButton(binding.hiveDefaultPopupDialogMainButton, params.mainButtonText, params.mainButtonListener)
        setButton(binding.hiveDefaultPopupDialogSubButton, params.subButtonText, params.subButtonListener)
        setButton(findViewById(R.id.hive_default_popup_dialog_close_text), params.closeButtonText, params.closeButtonListener)
        binding.hiveDefaultPopupDialogClose.apply {
            val listener = params.closeButtonListener
            visibility = if (listener == null || !params.closeButtonText.isNullOrEmpty()) View.GONE else View.VISIBLE
            setOnClickedListener(object : HiveAnimationButton.OnClickedListener {
                override fun onClick() {
                    listener?.onClick(this@apply)
                    dismiss()
                }
            })
        }
    }

    private fun setButton(button: TextView, text: CharSequence?, listener: View.OnClickListener?) {
        button.text = text
        button.visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
        button.setOnClickListener {
            listener?.onClick(it)
            dismiss()
        }
    }
}
