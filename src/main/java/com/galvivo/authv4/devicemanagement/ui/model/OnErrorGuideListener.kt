/*
 * Adds an optional contact-customer-support callback, empty by default, to the base buttons.
 */
package com.galvivo.authv4.devicemanagement.ui.model

interface OnErrorGuideListener : OnBaseButtonListener {
    fun onContactCustomerSupport() {}
}
