package com.galvivo.module.interfaces

import com.galvivo.module.HiveModule

/** The security module (hercules.HerculesInitializer). */
interface HiveHercules : HiveModule
