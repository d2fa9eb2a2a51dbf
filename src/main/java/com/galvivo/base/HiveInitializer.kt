package com.galvivo.base

import android.content.Context
import androidx.startup.Initializer
import com.galvivo.core.HiveCoreInitializer
import com.galvivo.logger.LoggerImpl

/** Starts the SDK's base module at the app's start, after the core. */
class HiveInitializer : Initializer<HiveInitializer> {
    override fun create(context: Context): HiveInitializer {
        LoggerImpl.d("[HiveBase] HiveInitializer create")
        return this
    }

    override fun dependencies(): List<Class<out Initializer<*>>> = listOf(HiveCoreInitializer::class.java)
}
