/*
 * Shows the consent-mode dialog for an Analytics.ConsentMode and reports the result to an
 * Analytics.ConsentModeListener. The dialog model is generated from the consent mode once, when
 * the flow is built. show() connects the dialog's close, privacy-policy and submit events back
 * into this class. Closing either reopens the dialog, when consent is required, or reports a
 * cancel with an empty list. Submitting writes the user's choices back into the consent mode,
 * collects the resulting consent statuses and reports success.
 */
package com.galvivo.analytics.consentmode.serviceflow

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import com.galvivo.Analytics
import com.galvivo.ResultAPI
import com.galvivo.analytics.consentmode.ui.ConsentModeUi
import com.galvivo.analytics.consentmode.ui.model.ConsentModeUiModel
import com.galvivo.analytics.consentmode.ui.model.OnConsentModeUiListener
import com.galvivo.analytics.consentmode.ui.model.genConsentModeUiModel
import com.galvivo.analytics.consentmode.ui.model.updateFromUiModel
import com.galvivo.core.startActivityCatching
import com.galvivo.logger.LoggerImpl

internal class ConsentModeServiceFlow(
    private val activity: Activity,
    private val consentMode: Analytics.ConsentMode
) {

    /**
     * Built when the flow is constructed, so the dialog shows the consent mode's values as they
     * were at that moment.
     */
    val consentModeUi = ConsentModeUi(activity, consentMode.genConsentModeUiModel())

    private fun openUrl(parentActivity: Activity, url: String) {
        LoggerImpl.d("[ConsentModeServiceFlow] openUrl: $url")
        // A blank privacy policy URL launches nothing, so the tap has no visible effect.
        if (url.isBlank()) return
        val launchIntent = Intent(Intent.ACTION_VIEW).apply {
            data = Uri.parse(url)
        }
        activity.startActivityCatching(launchIntent)
    }

    fun show(isRequire: Boolean = false, listener: Analytics.ConsentModeListener) {
        LoggerImpl.d("[ConsentModeServiceFlow] show()")
        consentModeUi.show(isRequire, object : OnConsentModeUiListener {
            override fun onClose() {
                // When consent is required, closing does not end the flow. The dialog is posted
                // again on the main thread with the same listener, so in that case the listener is
                // only called from onSubmit.
                if (isRequire) Handler(Looper.getMainLooper()).post {
                    show(true, listener)
                } else {
                    consentModeUi.finish()
                    // Callback cancel
                    listener.onConsentModeDismissed(
                        ResultAPI(
                            -6,
                            ResultAPI.Code.AnalyticsConsentModeCanceled
                        ),
                        arrayListOf()
                    )
                }
            }

            override fun onPrivacyPolicy() {
                openUrl(activity, consentMode.privacyPolicy)
            }

            override fun onSubmit(consentModeUiModel: ConsentModeUiModel) {
                // Success
                consentMode.updateFromUiModel(consentModeUiModel)

                val consentStatuses = arrayListOf<Analytics.ConsentMode.ConsentStatus>()
                consentMode.adUserData?.let {
                    // apply calls consent() on the status object held by the consent mode itself.
                    // That same changed object is then added to the list.
                    consentStatuses.add(it.consentStatus.apply { consent(it.retentionPeriod) })
                }
                consentMode.adPersonalization?.let { adPersonalization ->
                    consentStatuses.add(adPersonalization.consentStatus.apply { consent(adPersonalization.retentionPeriod) })
                    // Sub-forms are added right after their parent. The list order is ad user
                    // data, ad personalization, its sub-forms, then analytics storage, and any
                    // section that is null is skipped.
                    adPersonalization.subForms?.let { subForms ->
                        for (subForm in subForms) {
                            consentStatuses.add(subForm.consentStatus.apply { consent(subForm.retentionPeriod) })
                        }
                    }
                }
                consentMode.analyticsStorage?.let {
                    consentStatuses.add(it.consentStatus.apply { consent(it.retentionPeriod) })
                }

                consentModeUi.finish()
                listener.onConsentModeDismissed(
                    ResultAPI(),
                    consentStatuses
                )
            }
        })
    }
}
