package com.galvivo.iapv4

import com.galvivo.module.HiveModule
import com.galvivo.module.ModuleCheckName

/** A market module: the market instance it brings, with its name and versions. */
interface IapV4Module : HiveModule {
    fun getMarketModuleInstance(): BaseMarketAPI

    fun getHiveModuleName(): String = ModuleCheckName.hive_Iapv4
}
