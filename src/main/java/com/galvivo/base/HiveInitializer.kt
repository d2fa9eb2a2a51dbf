/*
 * Runs under androidx.startup after HiveCoreInitializer, so the core's context is already set.
 * create passes the Apple, Google credential and Google Play Games sign-in modules to
 * HiveModuleManager.discover; the two Google modules receive the context.
 */
package com.galvivo.base

import android.content.Context
import androidx.startup.Initializer
import com.galvivo.authv4.provider.applesignin.HiveModuleAppleSignIn
import com.galvivo.core.HiveCoreInitializer
import com.galvivo.logger.LoggerImpl
import com.galvivo.module.HiveModuleManager
import com.galvivo.module.googlecredentialsignin.HiveModuleGoogleCredentialSignIn
import com.galvivo.module.googleplaygames.HiveModuleGooglePlayGames

/** Starts the SDK's base module at the app's start, after the core. */
class HiveInitializer : Initializer<HiveInitializer> {
    override fun create(context: Context): HiveInitializer {
        LoggerImpl.d("[HiveBase] HiveInitializer create")
        HiveModuleManager.discover(HiveModuleAppleSignIn())
        HiveModuleManager.discover(HiveModuleGoogleCredentialSignIn(context))
        HiveModuleManager.discover(HiveModuleGooglePlayGames(context))
        return this
    }

    /**
     * Naming the core initializer makes androidx.startup run it first.
     */
    override fun dependencies(): List<Class<out Initializer<*>>> = listOf(HiveCoreInitializer::class.java)
}
