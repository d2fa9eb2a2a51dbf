package com.galvivo.authv4.devicemanagement.ui.model

import android.os.Bundle

/**
 * Buttons every device-management screen has: active (OK), cancel and close.
 */
interface OnBaseButtonListener {
    fun onActive(summit: Bundle?) {}
    fun onCancel() {}
    fun onClose() {}
}
