package com.galvivo.module.interfaces.iapv4.market

import com.galvivo.module.HiveModule

/** The HiveStore market module (iapv4.market.hivestore.HiveStoreInitializer). */
interface MarketHiveStore : HiveModule
