/*
 * Declares the Xiaomi sign-in module: login reports success, code, message and account fields;
 * logout reports success, code and message.
 */
package com.galvivo.module.interfaces.authv4.provider

import android.app.Activity
import com.galvivo.module.HiveModule

/** The Xiaomi sign-in module. */
interface ProviderXiaomi : HiveModule {
    fun login(activity: Activity, listener: (success: Boolean, code: Int, msg: String?, userId: String?, nickname: String?, token: String?) -> Unit)

    fun logout(activity: Activity, listener: (success: Boolean, code: Int, msg: String?) -> Unit)
}
