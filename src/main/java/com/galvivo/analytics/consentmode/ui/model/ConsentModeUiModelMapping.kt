/*
 * Converts between Analytics.ConsentMode and the UI model in both directions.
 * genConsentModeUiModel builds rows in a fixed order: ad user data, then ad personalization as a
 * group holding its sub-forms, then analytics storage. Each row's enabled flag comes from another
 * form's grant. updateFromUiModel writes the edited checked flags back into the same ConsentMode
 * by matching ids, changing it in place.
 */
package com.galvivo.analytics.consentmode.ui.model

import com.galvivo.Analytics

/**
 * The three top-level forms are checked first, then only ad personalization's sub-forms. With
 * duplicate ids the earliest match wins, and an unknown id gives null.
 */
private fun findConsentFormById(consentMode: Analytics.ConsentMode, id: String): Analytics.ConsentMode.ConsentForm? {
    if (consentMode.adUserData?.id == id) return consentMode.adUserData
    if (consentMode.adPersonalization?.id == id) return consentMode.adPersonalization
    if (consentMode.analyticsStorage?.id == id) return consentMode.analyticsStorage

    consentMode.adPersonalization?.let { adPersonalization ->
        adPersonalization.subForms?.find { it.id == id }?.let { return it }
    }

    return null
}

fun Analytics.ConsentMode.genConsentModeUiModel(): ConsentModeUiModel {
    val uiItems = mutableListOf<ConsentFormUiModel>()

    adUserData?.let { adUserData ->
        uiItems.add(
            ConsentFormUiModel.Item(
                id = adUserData.id,
                title = adUserData.title,
                description = adUserData.content,
                isChecked = adUserData.consentStatus.isGranted,
                isEnabled = true
            )
        )
    }

    // When subForms is absent, the group gets an empty subItems list.
    adPersonalization?.let { adPersonalization ->
        val subItems = adPersonalization.subForms?.map { subForm ->
            ConsentFormUiModel.Item(
                id = subForm.id,
                title = subForm.title,
                description = subForm.content,
                isChecked = subForm.consentStatus.isGranted,
                isEnabled = adPersonalization.consentStatus.isGranted
            )
        }?.toMutableList() ?: mutableListOf()

        // The group is enabled only when ad user data is granted, and it is disabled when that
        // form is absent. Sub-items instead follow the group's own grant. For example, ad user
        // data denied with personalization granted gives a disabled group whose sub-items are
        // enabled.
        uiItems.add(
            ConsentFormUiModel.Group(
                id = adPersonalization.id,
                title = adPersonalization.title,
                description = adPersonalization.content,
                isChecked = adPersonalization.consentStatus.isGranted,
                isEnabled = adUserData?.consentStatus?.isGranted ?: false,
                subItems = subItems
            )
        )
    }

    analyticsStorage?.let { analyticsStorage ->
        uiItems.add(
            ConsentFormUiModel.Item(
                id = analyticsStorage.id,
                title = analyticsStorage.title,
                description = analyticsStorage.content,
                isChecked = analyticsStorage.consentStatus.isGranted,
                isEnabled = adUserData?.consentStatus?.isGranted ?: false
            )
        )
    }

    return ConsentModeUiModel(
        title = title,
        formList = uiItems
    )

}

/**
 * Only isChecked is written back. Enabled flags are not written back, and rows whose id matches no
 * form here are skipped silently.
 */
fun Analytics.ConsentMode.updateFromUiModel(uiModel: ConsentModeUiModel) {
    uiModel.formList.forEach { formUiModel ->
        when (formUiModel) {
            is ConsentFormUiModel.Item -> {
                findConsentFormById(this, formUiModel.id)?.apply {
                    consentStatus.isGranted = formUiModel.isChecked
                }
            }
            is ConsentFormUiModel.Group -> {
                findConsentFormById(this, formUiModel.id)?.apply {
                    consentStatus.isGranted = formUiModel.isChecked
                    formUiModel.subItems.forEach { subItemUiModel ->
                        subForms?.find { it.id == subItemUiModel.id }?.apply {
                            consentStatus.isGranted = subItemUiModel.isChecked
                        }
                    }
                }
            }
        }
    }
}
