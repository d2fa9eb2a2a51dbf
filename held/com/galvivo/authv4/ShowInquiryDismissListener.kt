package com.galvivo.authv4

import android.app.Activity
import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.authv4.webviewflow.AuthV4SocialView
import com.galvivo.logger.LoggerImpl

/**
 * Dismiss listener adapter for Show Inquiry.
 * Adapter pattern binds the target listener and activity.
 */
class ShowInquiryDismissListener(
    private val fApiName: String,
    private val listener: AuthV4.AuthV4ShowInquiryListener,
    private val activity: Activity
) : AuthV4SocialView.DismissListener {
    /**
     * The listener always receives a new default ResultAPI, and the dismiss result only reaches
     * the log. The activity is finished afterwards.
     */
    override fun onDismiss(result: ResultAPI) {
        LoggerImpl.apiCallbackLog(AuthV4.TAG, fApiName, result.toString())
        listener.onAuthV4ShowInquiry(
            ResultAPI()
        )
        activity.finish()
    }
}
