/*
 * Checks that AgeRange.getAgeRange answers CommonLibraryMissing while no GoogleAgeSignals module
 * is registered. Once HiveModuleManager discovers one, it maps that module's result into the SDK's
 * age range. The first call has to come before discover, because it is the one that checks the
 * state with no module present.
 */
package com.galvivo.compliance

import android.content.Context
import androidx.startup.InitializationProvider
import com.galvivo.ResultAPI
import com.galvivo.core.Configuration
import com.galvivo.module.HiveModuleManager
import com.galvivo.module.interfaces.agerange.GoogleAgeSignals
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AgeRangeTest {
    @Test
    fun answersFromTheRegisteredAgeSignalsModuleElseLibraryMissing() = runBlocking {
        Robolectric.setupContentProvider(InitializationProvider::class.java)
        Configuration.isUsedAgeRange = true
        Configuration.market = "GO"

        val (missing, _) = AgeRange.getAgeRange()
        assertEquals(ResultAPI.Code.CommonLibraryMissing, missing.code)

        HiveModuleManager.discover(object : GoogleAgeSignals {
            override fun getVersionInfo() = mapOf("test-age-signals" to "1")
            // Answers status 0 with user status 4, ages 13 to 15, a null field and the id
            // install-1. The test expects the ages and the id to pass through unchanged, and only
            // the user status to be mapped.
            override suspend fun checkAgeSignals(context: Context) =
                0 to GoogleAgeSignals.AgeSignalsResult(4, 13, 15, null, "install-1")
            override fun readableAgeSignalsErrorCode(errorCode: Int) = "code $errorCode"
        })
        val (result, ageRange) = AgeRange.getAgeRange()
        assertEquals(true, result.isSuccess)
        // Google's status 4 is the SDK's 5.
        assertEquals(listOf(5, 13, 15, "install-1"), listOf(ageRange.userStatus, ageRange.ageLower, ageRange.ageUpper, ageRange.ageRangeId))
    }
}
