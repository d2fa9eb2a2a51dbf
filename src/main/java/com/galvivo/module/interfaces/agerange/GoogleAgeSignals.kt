package com.galvivo.module.interfaces.agerange

import android.content.Context
import com.galvivo.module.HiveModule
import java.util.Date

/** The Google Play age-signals module that compliance.AgeRange asks. */
interface GoogleAgeSignals : HiveModule {
    /** The service's error code (0 success) and its result. */
    suspend fun checkAgeSignals(context: Context): Pair<Int, AgeSignalsResult?>
    fun readableAgeSignalsErrorCode(errorCode: Int): String

    class AgeSignalsResult(
        val userStatus: Int?,
        val ageLower: Int?,
        val ageUpper: Int?,
        val mostRecentApprovalDate: Date?,
        val installId: String?,
    )
}
