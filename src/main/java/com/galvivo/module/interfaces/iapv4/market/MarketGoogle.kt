/*
 * Declares the Google Play market module, which gives the billing version for a context and
 * defaults its name to a ModuleCheckName constant.
 */
package com.galvivo.module.interfaces.iapv4.market

import android.content.Context
import com.galvivo.module.HiveModule
import com.galvivo.module.ModuleCheckName

/** The Google Play market module (iapv4.market.google.PlayStoreInitializer). */
interface MarketGoogle : HiveModule {
    fun getGoogleBillingVersion(context: Context): String

    fun getHiveModuleName(): String = ModuleCheckName.hive_Iapv4_Google
}
