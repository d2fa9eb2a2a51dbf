package com.galvivo.authv4

import com.galvivo.AuthV4
import com.galvivo.authv4.provider.AuthV4ProviderAdapter
import com.galvivo.module.HiveModule
import com.galvivo.module.HiveModuleManager
import com.galvivo.module.interfaces.authv4.provider.ProviderLine

/** A provider module that brings its own provider adapter. */
interface AuthV4Module : HiveModule {
    fun getProviderModuleInstance(): AuthV4ProviderAdapter

    companion object {
        /** The registered module of the provider type, or null when none is. */
        fun getProvider(providerType: AuthV4.ProviderType): AuthV4Module? = when (providerType) {
            AuthV4.ProviderType.LINE -> HiveModuleManager.getHiveModule(ProviderLine::class.java.name)
            else -> null
        } as? AuthV4Module
    }
}
