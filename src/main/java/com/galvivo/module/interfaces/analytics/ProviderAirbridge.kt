package com.galvivo.module.interfaces.analytics

import com.galvivo.module.HiveModule

/** The Airbridge analytics provider module; consent mode gives it a sub-form of ad_personalization when it is present. */
interface ProviderAirbridge : HiveModule
