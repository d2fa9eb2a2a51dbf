/*
 * Registers the Google Play market module with the module manager at app startup and reports
 * version details for it. App Startup runs the core, base and IAP initializers listed in
 * dependencies before create. create passes this instance to HiveModuleManager.discover and
 * returns it. Both version lookups read a version property from a billing.properties resource on a
 * class loader and swallow any failure.
 */
package com.galvivo.iapv4.market.google

import android.content.Context

import androidx.startup.Initializer

import com.galvivo.HiveActivity
import com.galvivo.base.HiveInitializer
import com.galvivo.core.HiveCoreInitializer
import com.galvivo.iapv4.BaseMarketAPI
import com.galvivo.iapv4.IapV4Initializer
import com.galvivo.iapv4.IapV4Module
import com.galvivo.module.HiveModuleManager
import com.galvivo.module.ModuleCheckName
import com.galvivo.module.interfaces.iapv4.market.MarketGoogle

import java.io.InputStream
import java.util.HashMap
import java.util.Properties

class PlayStoreInitializer : Initializer<PlayStoreInitializer>, MarketGoogle, IapV4Module {
    override fun create(context: Context): PlayStoreInitializer {
        HiveModuleManager.discover(this)
        return this
    }

    override fun dependencies(): List<Class<out Initializer<*>>> {
        return listOf(HiveCoreInitializer::class.java, HiveInitializer::class.java, IapV4Initializer::class.java)
    }

    override fun getMarketModuleInstance(): BaseMarketAPI {
        return PlayStore
    }

    /**
     * The module entry is always present with a fixed value. The billing client entry is added
     * only if the resource loads, because a missing resource gives a null stream and the load then
     * throws into the empty catch.
     */
    override fun getVersionInfo(): Map<String, String> {
        val versionInfo: HashMap<String, String> = HashMap<String, String>()
        versionInfo[ModuleCheckName.hive_Iapv4_Google] = "26.3.2"

        try {
            val prop: Properties = Properties()
            val inputStream: InputStream? = HiveActivity.getRecentActivity().classLoader.getResourceAsStream("billing.properties")
            inputStream.use { prop.load(it) }
            versionInfo[ModuleCheckName.billing_Client] = prop.getProperty("version")
        } catch (e: Throwable) { }
        return versionInfo
    }

    override fun getGoogleBillingVersion(context: Context): String {
        return try {
            val prop = Properties()
            val inputStream = context.classLoader.getResourceAsStream("billing.properties")
            inputStream.use { prop.load(it) }
            prop.getProperty("version")
        } catch (th: Throwable) {
            // Fall back to checking whether the billing library is on the classpath
            try {
                // Reached when the resource is absent or unreadable. The result then only reports
                // whether the BillingClient class can be loaded by name.
                Class.forName("com.android.billingclient.api.BillingClient")
                "imported"
            } catch (th: Throwable) {
                "not imported"
            }
        }
    }

    override fun getHiveModuleName(): String {
        return super<MarketGoogle>.getHiveModuleName()
    }

}
