/*
 * Registers itself with the module manager at app startup, after the core initializers. It serves
 * as the LINE module entry that hands out the shared AuthV4ProviderLine object and reports fixed
 * version strings.
 */
package com.galvivo.authv4.provider.line

import android.content.Context
import androidx.startup.Initializer
import com.galvivo.authv4.AuthV4Module
import com.galvivo.authv4.provider.AuthV4ProviderAdapter
import com.galvivo.base.HiveInitializer
import com.galvivo.core.HiveCoreInitializer
import com.galvivo.module.HiveModule
import com.galvivo.module.HiveModuleManager
import com.galvivo.module.ModuleCheckName
import com.galvivo.module.interfaces.authv4.provider.ProviderLine

internal class LineInitializer : Initializer<LineInitializer>, ProviderLine, AuthV4Module {

    override fun create(context: Context): LineInitializer {
        HiveModuleManager.discover(this)       // モジュールの登録


        return this
    }

    override fun dependencies(): List<Class<out Initializer<*>>?> {
        return listOf(HiveCoreInitializer::class.java , HiveInitializer::class.java)
    }

    /**
     * Returns the same singleton every time, so all callers share its login state.
     */
    override fun getProviderModuleInstance(): AuthV4ProviderAdapter {
        return AuthV4ProviderLine
    }

    /**
     * モジュールにバージョンなどを確認するためのオーバーライド関数
     */
    override fun getVersionInfo(): Map<String, String> {
        // Both versions are hard-coded strings, not read from the SDK at run time.
        return hashMapOf<String, String>().apply {
            put(ModuleCheckName.hive_Authv4_Line, "26.3.2")
            runCatching { put(ModuleCheckName.linesdk, "5.11.1") }
        }
    }
}
