package com.galvivo.module.interfaces.authv4.provider

import android.app.Activity
import com.galvivo.module.HiveModule

/** The Funtap appraisal module, reached through com.galvivo.ProviderFuntap. */
interface ProviderFuntapAppraisal : HiveModule {
    fun saveCharacter(activity: Activity?, roleId: String, areaId: String)
}
