/*
 * Registers the HiveStore market module at app startup through androidx.startup. create passes
 * this object to HiveModuleManager.discover and returns it. dependencies makes the core, base and
 * IapV4 initializers run first. Once registered, the module reports its version under the
 * HiveStore check name and serves HiveStore as its market API.
 */
package com.galvivo.iapv4.market.hivestore

import android.content.Context
import androidx.startup.Initializer
import com.galvivo.base.HiveInitializer
import com.galvivo.core.HiveCoreInitializer
import com.galvivo.iapv4.BaseMarketAPI
import com.galvivo.iapv4.IapV4Initializer
import com.galvivo.iapv4.IapV4Module
import com.galvivo.module.HiveModuleManager
import com.galvivo.module.ModuleCheckName
import com.galvivo.module.interfaces.iapv4.market.MarketHiveStore

class HiveStoreInitializer : Initializer<HiveStoreInitializer>, MarketHiveStore, IapV4Module {

    override fun create(context: Context): HiveStoreInitializer {
        // Runs after every initializer listed in dependencies has finished, so the module manager
        // and IapV4 are already set up.
        HiveModuleManager.discover(this)
        return this
    }

    override fun dependencies(): List<Class<out Initializer<*>>> {
        return listOf(
            HiveCoreInitializer::class.java,
            HiveInitializer::class.java,
            IapV4Initializer::class.java
        )
    }

    /**
     * The map holds one entry, keyed by the HiveStore module check name, with a fixed version
     * string.
     */
    override fun getVersionInfo(): Map<String, String> {
        return mutableMapOf<String, String>().also {
            it[ModuleCheckName.hive_Iapv4_HiveStore] = "26.3.2"
        }
    }

    /**
     * Returns the same HiveStore instance on every call; no new API object is created.
     */
    override fun getMarketModuleInstance(): BaseMarketAPI {
        return HiveStore
    }
}
