package com.galvivo.module.interfaces.iapv4.market

import android.content.Context
import com.galvivo.module.HiveModule

/** The Galaxy Store market module; compliance.AgeRange reads the user's age signals from it. */
interface MarketSamsung : HiveModule {
    fun getMyData(context: Context): UserData?

    class UserData(
        val responseStatus: Int?,
        val userStatus: String?,
        val ageLower: Int?,
        val ageUpper: Int?,
        val approvalDate: String?,
        val installId: String?,
    )
}
