/*
 * Registers this module with the module manager at app startup and hooks its lifecycle events so
 * that the Hercules native library is loaded and given a device id and a player id. The startup
 * library runs create only after HiveCoreInitializer. The listener registered there calls
 * processInitHercules on both the initialize-finished and the setup-finished events. On each
 * sign-in it pushes a player id.
 */
package com.galvivo.hercules

import android.content.Context
import androidx.startup.Initializer
import com.galvivo.base.Android
import com.galvivo.core.Configuration
import com.galvivo.core.HiveCoreInitializer
import com.galvivo.core.Logger
import com.galvivo.module.HiveModuleManager
import com.galvivo.module.ModuleCheckName
import com.galvivo.module.interfaces.HiveHercules
import com.galvivo.standalone.HiveLifecycle

internal class HerculesInitializer : Initializer<HerculesInitializer>, HiveHercules {

    override fun getVersionInfo(): Map<String, String?> {
        val versionMap = HashMap<String, String?>()
        versionMap[ModuleCheckName.hive_Hercules] = "26.3.2"
        // A failure while filling the security entry is swallowed, so the map still returns with
        // the main module entry.
        runCatching { versionMap[ModuleCheckName.hercules_Security] = "20250219" }
        return versionMap
    }

    private fun processInitHercules() {
        if (Configuration.useHercules) {
            Logger.w("[Hercules] Hercules is enabled.")
            // If loading the library, initialize or setDeviceId throws, the failure is logged and
            // Android.finish is called. The steps run in this order, so the native calls only
            // happen after the library loads.
            runCatching {
                System.loadLibrary("Hercules")
                ProviderHercules.initialize()
                ProviderHercules.setDeviceId(HiveLifecycle.getAccount().did)
            }.onFailure {
                Logger.e("[Hercules] Hercules native library(so) does not found. $it")
                Android.finish()
            }
        } else {
            Logger.w("[Hercules] Hercules is disabled.")
        }
    }

    override fun create(context: Context): HerculesInitializer {
        HiveModuleManager.discover(this)

        HiveLifecycle.registerHiveLifecycleListeners(object : HiveLifecycle.HiveLifecycleListener {
            override fun onInitializeFinished() {
                processInitHercules()
            }

            override fun onSetupFinished() {
                processInitHercules()
            }

            override fun onSignIn(hiveAccount: HiveLifecycle.HiveAccount) {
                // A vid that is null or empty falls back to uid. For example, vid "" and uid "123"
                // give "123".
                val playerId = hiveAccount.vid.takeIf { !it.isNullOrEmpty() } ?: hiveAccount.uid
                ProviderHercules.setPlayerId(playerId)
            }
        })
        return this
    }

    /**
     * Declaring the core initializer makes the startup library run it before create here.
     */
    override fun dependencies(): List<Class<out Initializer<*>>> {
        return listOf(HiveCoreInitializer::class.java)
    }
}
