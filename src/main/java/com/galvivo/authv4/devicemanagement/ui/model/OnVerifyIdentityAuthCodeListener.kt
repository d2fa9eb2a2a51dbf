/*
 * Adds required resend and contact-customer-support callbacks to the base buttons.
 */
package com.galvivo.authv4.devicemanagement.ui.model

interface OnVerifyIdentityAuthCodeListener : OnBaseButtonListener {
    fun onResend()
    fun onContactCustomerSupport()
}
