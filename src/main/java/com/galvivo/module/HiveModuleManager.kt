package com.galvivo.module

import java.util.concurrent.ConcurrentHashMap

/**
 * The modules present in the app. A module registers itself (discover) when it starts; callers
 * look one up by the class name of its module interface and get null when it is absent.
 */
object HiveModuleManager {
    private val modules = ConcurrentHashMap<String, HiveModule>()

    /** Registers the module under the name of each module interface its class implements. */
    @JvmStatic
    fun discover(module: HiveModule) {
        fun register(type: Class<*>) {
            for (moduleInterface in type.interfaces) {
                if (HiveModule::class.java.isAssignableFrom(moduleInterface)) modules[moduleInterface.name] = module
                register(moduleInterface)
            }
            type.superclass?.let { register(it) }
        }
        register(module.javaClass)
    }

    /** The module registered under the interface name given, or null when none is. */
    @JvmStatic
    fun getHiveModule(name: String): HiveModule? = modules[name]
}
