package com.galvivo.base

import android.content.Context
import androidx.startup.Initializer
import com.galvivo.authv4.provider.applesignin.HiveModuleAppleSignIn
import com.galvivo.core.HiveCoreInitializer
import com.galvivo.logger.LoggerImpl
import com.galvivo.module.HiveModuleManager

/** Starts the SDK's base module at the app's start, after the core. */
class HiveInitializer : Initializer<HiveInitializer> {
    override fun create(context: Context): HiveInitializer {
        LoggerImpl.d("[HiveBase] HiveInitializer create")
        HiveModuleManager.discover(HiveModuleAppleSignIn())
        return this
    }

    override fun dependencies(): List<Class<out Initializer<*>>> = listOf(HiveCoreInitializer::class.java)
}
