package com.galvivo.module.interfaces.authv4.provider

import com.galvivo.module.HiveModule

/** The LINE sign-in module (authv4.provider.line.LineInitializer). */
interface ProviderLine : HiveModule
