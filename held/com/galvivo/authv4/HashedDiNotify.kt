package com.galvivo.authv4

import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.logger.LoggerImpl

/**
 * Delivers the Hashed DI retrieval result to the caller-provided listener.
 *
 * This function logs the current [resultApi] and [hashedDi] value and invokes
 * [AuthV4.AuthV4GetHashedDiListener.onAuthV4GetHashedDi] with the results.
 *
 * @param resultApi Result object indicating success/failure and related metadata
 * @param hashedDi The hashed DI value
 * @param listener Caller-provided callback to receive the result
 */
internal fun notifyHashedDi(
    resultApi: ResultAPI,
    hashedDi: String,
    listener: AuthV4.AuthV4GetHashedDiListener
) {
    // Both values are logged and then passed to the listener unchanged; nothing is filtered or
    // checked.
    LoggerImpl.d("[AuthV4] getHashedDi: $resultApi         hashedDi: $hashedDi")
    listener.onAuthV4GetHashedDi(resultApi, hashedDi)
}
