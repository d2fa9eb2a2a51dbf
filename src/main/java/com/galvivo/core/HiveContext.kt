package com.galvivo.core

import android.content.Context
import java.util.Locale

/** Contexts whose resources follow the game language rather than the device's. */
object HiveContext {
    var language: String = ""
        private set

    val resourceContext: Context
        get() = wrap(HiveCoreInitializer.initContext, language)

    fun updateLocale(language: String) {
        this.language = language
    }

    fun wrap(base: Context, language: String): Context {
        if (language.isBlank()) return base
        val configuration = android.content.res.Configuration(base.resources.configuration)
        configuration.setLocale(Locale.forLanguageTag(language))
        return base.createConfigurationContext(configuration)
    }
}

/** This context with its resources in the game language; itself while no game language is set. */
fun Context.getResourceContext(): Context = HiveContext.wrap(this, HiveContext.language)
