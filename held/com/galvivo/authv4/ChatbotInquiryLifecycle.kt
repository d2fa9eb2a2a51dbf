/*
 * Shows a chatbot dialog while the hosting activity is alive and passes back presses to it. When
 * the dialog is dismissed, its result is only logged; the listener gets a new default ResultAPI
 * and the activity is finished.
 */
package com.galvivo.authv4

import android.app.Activity
import android.os.Bundle
import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.authv4.webviewflow.AuthV4SocialView
import com.galvivo.logger.LoggerImpl
import com.galvivo.ui.OnActivityLifecycle

/**
 * Lifecycle bound Chatbot Inquiry controller.
 *
 * Responsibilities:
 * - Creates AuthV4SocialView with DialogType.CHATBOT.
 * - Bridges back press event to the dialog.
 * - Ensures dialog is dismissed if activity is destroyed while not finishing.
 */
class ChatbotInquiryLifecycle(
    private val additionalInfo: String,
    private val fApiName: String,
    private val listener: AuthV4.AuthV4ShowChatbotInquiryListener
) : OnActivityLifecycle() {
    /**
     * Assigned only in onCreate, so a back press arriving before onCreate would throw
     * UninitializedPropertyAccessException.
     */
    lateinit var authV4SocialDialog: AuthV4SocialView

    override fun onBackPressed(): Boolean = authV4SocialDialog.onBackPressed()

    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        super.onCreate(activity, savedInstanceState)
        authV4SocialDialog = AuthV4SocialView(
            activity = activity, dialogType = AuthV4SocialView.DialogType.CHATBOT,
            additionalInfo = additionalInfo,
            dismissListener = object : AuthV4SocialView.DismissListener {
                override fun onDismiss(result: ResultAPI) {
                    LoggerImpl.apiCallbackLog(AuthV4.TAG, fApiName, result.toString())
                    listener.onAuthV4ShowChatbotInquiry(
                        ResultAPI()
                    )
                    activity.finish()
                }
            }
        )
        authV4SocialDialog.show()
    }

    override fun onDestroy(activity: Activity) {
        // When finish() was already called, the dismiss path has run, so the dialog is dismissed
        // here only otherwise.
        if (!isCalledFinish()) {
            authV4SocialDialog.dismiss()
        }
        super.onDestroy(activity)
    }
}
