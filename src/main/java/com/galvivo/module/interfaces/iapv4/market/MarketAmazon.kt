package com.galvivo.module.interfaces.iapv4.market

import android.content.Context
import com.galvivo.module.HiveModule

/** The Amazon market module; compliance.AgeRange reads the user's age data from it. */
interface MarketAmazon : HiveModule {
    fun getMyData(context: Context): UserData?

    class UserData(
        val responseStatus: String?,
        val userStatus: String?,
        val ageLower: Int?,
        val ageUpper: Int?,
        val mostRecentApprovalDate: String?,
        val userId: String?,
    )
}
