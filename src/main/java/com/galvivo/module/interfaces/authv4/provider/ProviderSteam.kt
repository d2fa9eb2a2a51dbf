package com.galvivo.module.interfaces.authv4.provider

import android.app.Activity
import com.galvivo.module.HiveModule

/** The Steam sign-in module: calls back with the session token and the Steam user id, null when not signed in. */
interface ProviderSteam : HiveModule {
    fun login(activity: Activity, listener: (token: String?, userId: String?) -> Unit)
}
