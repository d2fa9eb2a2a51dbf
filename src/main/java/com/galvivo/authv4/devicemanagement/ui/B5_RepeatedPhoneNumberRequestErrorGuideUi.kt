/*
 * Supplies only a layout to A0_BaseDeviceManagementUi and adds no fields, views or behaviour of
 * its own.
 */
package com.galvivo.authv4.devicemanagement.ui

import android.app.Activity
import com.galvivo.authv4.devicemanagement.R

class B5_RepeatedPhoneNumberRequestErrorGuideUi(
    parentActivity: Activity
) : A0_BaseDeviceManagementUi(parentActivity, R.layout.hive_device_management_b5_repeated_phone_number_request_error_guide)
