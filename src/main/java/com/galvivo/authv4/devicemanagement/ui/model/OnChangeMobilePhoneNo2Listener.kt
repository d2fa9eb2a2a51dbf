/*
 * Adds required resend and contact-customer-support callbacks to the base buttons.
 */
package com.galvivo.authv4.devicemanagement.ui.model

interface OnChangeMobilePhoneNo2Listener : OnBaseButtonListener {
    fun onResend()
    fun onContactCustomerSupport()
}
