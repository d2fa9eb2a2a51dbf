package com.galvivo.module.interfaces.authv4.provider

import android.app.Activity
import com.galvivo.module.HiveModule
import com.galvivo.module.ModuleCheckName

/** The Sign in with Apple module (authv4.provider.applesignin.HiveModuleAppleSignIn): calls back with the authorization code, null when none. */
interface ProviderAppleSignIn : HiveModule {
    val appleSignInServiceId: String
    val appleSignInUrlDefinedRedirectUri: String

    fun getHiveModuleName(): String = ModuleCheckName.hive_Authv4_Apple_Signin

    fun login(activity: Activity, listener: (code: String?, msg: String) -> Unit)
}
