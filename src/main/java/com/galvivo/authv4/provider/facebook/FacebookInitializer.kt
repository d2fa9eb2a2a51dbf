/*
 * Registers the Facebook module with the module manager at app startup through the androidx
 * startup library, after the two core initializers it depends on run. It also hooks lifecycle
 * events so the two Facebook provider objects get loaded, and once setup finishes it turns on SDK
 * event logging and advertiser ID collection unless the under-13 age gate is set.
 */
package com.galvivo.authv4.provider.facebook

import android.content.Context
import androidx.startup.Initializer
import com.facebook.FacebookSdk
import com.galvivo.authv4.provider.AuthV4ProviderFacebook
import com.galvivo.base.HiveInitializer
import com.galvivo.core.Configuration
import com.galvivo.core.HiveCoreInitializer
import com.galvivo.module.HiveModule
import com.galvivo.module.HiveModuleManager
import com.galvivo.socialv4.provider.SocialV4ProviderFacebook
import com.galvivo.standalone.HiveLifecycle

internal class FacebookInitializer : Initializer<FacebookInitializer> {


    /**
     * Naming each object as a bare expression forces its initialization the first time; later
     * calls have no further effect.
     */
    private fun getProviderFacebook() {
        AuthV4ProviderFacebook
        SocialV4ProviderFacebook
    }

    override fun create(context: Context): FacebookInitializer {

        getProviderFacebook()

        HiveModuleManager.discover(HiveModuleFacebook())


        HiveLifecycle.registerHiveLifecycleListeners(object: HiveLifecycle.HiveLifecycleListener {

            override fun onInitializeFinished() {
                getProviderFacebook()
            }

            override fun onSetupFinished() {
                getProviderFacebook()

                // When ageGateU13 is true neither flag is touched, so whatever the SDK already
                // holds stays as it is.
                if(!Configuration.ageGateU13) {
                    // アプリがバックグラウンドになった事やアプリの初回起動を検出できるようにするアプリイベント送信
                    if(!FacebookSdk.getAutoLogAppEventsEnabled())
                        FacebookSdk.setAutoLogAppEventsEnabled(true)

                    if(!FacebookSdk.getAdvertiserIDCollectionEnabled())
                        FacebookSdk.setAdvertiserIDCollectionEnabled(true)

                }
            }

        })

        return this
    }

    override fun dependencies(): List<Class<out Initializer<*>>> {
        return listOf(HiveCoreInitializer::class.java , HiveInitializer::class.java)
    }
}
