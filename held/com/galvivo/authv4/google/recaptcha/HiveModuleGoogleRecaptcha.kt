/*
 * Connects the authentication module's reCAPTCHA interface to the reCAPTCHA SDK, passing results
 * back through a callback, and reports version entries for this module and, when its bundled
 * properties file is readable, for the SDK.
 */
package com.galvivo.authv4.google.recaptcha

import com.galvivo.HiveActivity
import com.galvivo.logger.LoggerImpl
import com.galvivo.module.ModuleCheckName
import com.galvivo.module.interfaces.authv4.GoogleRecaptcha
import java.util.HashMap
import java.util.Properties

class HiveModuleGoogleRecaptcha : GoogleRecaptcha {

    /**
     * The class lookup is checked first, so a missing SDK is reported to the listener as code -4
     * with a null token instead of crashing; any other exception in the block takes the same path.
     */
    override fun executeRecaptcha(listener: (Int, String?) -> Unit) {
        runCatching {
            // Fails when the reCAPTCHA SDK is not on the classpath
            Class.forName("com.google.android.recaptcha.Recaptcha")
            Recaptcha.execute { code, token ->
                listener(code.toInt(), token)
            }
        }.onFailure {
            LoggerImpl.w("Execute Recaptcha failed: $it")
            listener(-4, null)
        }
    }

    override fun getVersionInfo(): MutableMap<String, String> {
        return HashMap<String, String>().apply {
            put(
                ModuleCheckName.hive_Authv4_Google_Recaptcha,
                "26.3.2"
            )

            // Failures here, such as a missing recaptcha.properties whose null stream makes load
            // throw, are swallowed, so the map still holds the module entry.
            runCatching {
                val properties = Properties()
                HiveActivity.recentActivity.classLoader.getResourceAsStream("recaptcha.properties").use {
                    properties.load(it)
                }
                put(
                    ModuleCheckName.play_Services_Recaptcha,
                    properties.getProperty("version")
                )
            }
        }
    }
}
