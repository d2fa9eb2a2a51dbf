/*
 * Receives consent UI actions: submit of the edited model, privacy policy, close.
 */
package com.galvivo.analytics.consentmode.ui.model

interface OnConsentModeUiListener {
    fun onSubmit(consentModeUiModel: ConsentModeUiModel)

    fun onPrivacyPolicy()
    fun onClose()
}
