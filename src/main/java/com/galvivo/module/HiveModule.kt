package com.galvivo.module

/**
 * A module of the SDK. Each module interface extends this; HiveModuleManager registers a module
 * under the name of every module interface it implements.
 */
interface HiveModule {
    /** The module's name and version, with those of the outside libraries it carries. */
    fun getVersionInfo(): Map<String, String?>
}
