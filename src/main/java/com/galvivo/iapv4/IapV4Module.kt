package com.galvivo.iapv4

/** A market module: the market instance it brings and the versions it reports. */
interface IapV4Module {
    fun getMarketModuleInstance(): BaseMarketAPI

    fun getVersionInfo(): Map<String, String?>

    fun getHiveModuleName(): String = javaClass.name
}
