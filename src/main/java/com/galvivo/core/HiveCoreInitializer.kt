package com.galvivo.core

import android.content.Context
import androidx.startup.Initializer

/** Run by androidx.startup at the app's start: keeps the application context for the SDK. */
class HiveCoreInitializer : Initializer<HiveCoreInitializer> {
    override fun create(context: Context): HiveCoreInitializer {
        initContext = context.applicationContext ?: context
        return this
    }

    override fun dependencies(): List<Class<out Initializer<*>>> = emptyList()

    companion object {
        lateinit var initContext: Context
    }
}
