package com.galvivo.module.interfaces.authv4.provider

import android.app.Activity
import com.galvivo.module.HiveModule

/** The Funtap module, reached through com.galvivo.ProviderFuntap. */
interface ProviderFuntap : HiveModule {
    /** Calls back with whether the server call succeeded and whether the user completed the check. */
    fun checkUserInfoComplete(userId: String, listener: (Boolean, Boolean) -> Unit)

    /** Shows the user-info update and calls back with whether the user completed it. */
    fun showUpdateUserInfo(activity: Activity?, userId: String, listener: (Boolean) -> Unit)
}
