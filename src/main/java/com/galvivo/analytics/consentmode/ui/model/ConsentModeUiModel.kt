/*
 * Holds the titled list of consent rows shown together and applies bulk changes across all of
 * them. Each bulk method sets a row's flag directly and, for groups, calls the matching sub-item
 * helper. As a result, enableAll re-enables sub-items, which Group.enable() alone does not.
 */
package com.galvivo.analytics.consentmode.ui.model

data class ConsentModeUiModel(
    val title: String,
    val formList: List<ConsentFormUiModel>
) {
    fun uncheckAll() {
        formList.forEach { form ->
            form.isChecked = false
            if (form is ConsentFormUiModel.Group) {
                form.uncheckSubItems()
            }
        }
    }

    fun checkAll() {
        formList.forEach { form ->
            form.isChecked = true
            if (form is ConsentFormUiModel.Group) {
                form.checkSubItems()
            }
        }
    }

    fun enableAll() {
        formList.forEach { form ->
            form.isEnabled = true
            if (form is ConsentFormUiModel.Group) {
                form.enableSubItems()
            }
        }
    }

    fun disableAll() {
        formList.forEach { form ->
            form.isEnabled = false
            if (form is ConsentFormUiModel.Group) {
                form.disableSubItems()
            }
        }
    }

    /**
     * An empty formList gives true. A Group counts only when its own flag and every sub-item are
     * checked, so a checked group with one of two children unchecked gives false.
     */
    fun isAllChecked(): Boolean {
        return formList.all { form ->
            when (form) {
                is ConsentFormUiModel.Item -> form.isChecked
                is ConsentFormUiModel.Group -> {
                    form.isChecked && form.subItems.all { it.isChecked }
                }
            }
        }
    }
}
