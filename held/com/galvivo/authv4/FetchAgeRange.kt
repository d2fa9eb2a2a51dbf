package com.galvivo.authv4

import com.galvivo.AuthV4
import com.galvivo.compliance.AgeRange
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.core.Configuration
import com.galvivo.logger.LoggerImpl
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

/**
 * Fetches age range information and notifies the listener.
 *
 * This function reads the "app_store_accountability_act" metadata flag into the configuration,
 * then fetches the age range data and delivers the result on the Main thread.
 *
 * @param listener Callback invoked with the age range result and value
 */
internal suspend fun fetchAgeRange(listener: AuthV4.AuthV4GetAgeRangeListener) {
    // Suspends until AgeRangeMetaDataCallback resumes the continuation; the value it resumes with
    // becomes usedAgeRange.
    Configuration.usedAgeRange = suspendCancellableCoroutine { cont ->
        ConfigurationImpl.getMetaData(
            "app_store_accountability_act",
            false,
            AgeRangeMetaDataCallback(cont)
        )
    }

    withContext(Dispatchers.Main) {
        // Runs only after usedAgeRange is assigned, so the metadata step always finishes before
        // the age range is read.
        val (result, value) = AgeRange.getAgeRange()
        LoggerImpl.dL("[AuthV4] getAgeRange: $result                      $value")
        // The listener is always called on the Main thread.
        listener.onAuthV4GetAgeRange(result, value)
    }
}
