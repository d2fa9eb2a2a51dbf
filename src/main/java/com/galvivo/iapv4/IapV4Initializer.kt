package com.galvivo.iapv4

import android.content.Context
import androidx.startup.Initializer
import com.galvivo.base.HiveInitializer
import com.galvivo.core.HiveCoreInitializer
import com.galvivo.logger.LoggerImpl

/** Starts the purchase core at the app's start, before the market modules register. */
class IapV4Initializer : Initializer<IapV4Initializer> {
    override fun create(context: Context): IapV4Initializer {
        LoggerImpl.d("[HiveIAP] IapV4Initializer create")
        return this
    }

    override fun dependencies(): List<Class<out Initializer<*>>> =
        listOf(HiveCoreInitializer::class.java, HiveInitializer::class.java)
}
