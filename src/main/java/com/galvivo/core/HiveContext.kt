package com.galvivo.core

import android.content.Context
import java.util.Locale

/** Contexts whose resources follow the game language rather than the device's. */
object HiveContext {
    private var language: String = ""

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
