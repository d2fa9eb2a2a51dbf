/*
 * Holds a session GUID and a counter that numbers calls within it; reset starts a new GUID and
 * restarts the counter.
 */
package com.galvivo.core

import java.util.UUID
import java.util.concurrent.atomic.AtomicInteger

internal object NetworkSessionDelimiter {

    private fun createGuid(): String {
        return UUID.randomUUID().toString()
    }

    private var sessionGuid: String = createGuid()
    private val sessionIndex = AtomicInteger(0)

    /**
     * 현재 세션 GUID 조회.
     */
    fun currentSessionGuid(): String {
        return sessionGuid
    }

    /**
     * 세션 인덱스를 1 증가시킨 값을 반환.
     */
    fun incrementAndGetSessionIndex(): Int {
        return sessionIndex.incrementAndGet()
    }

    /**
     * 세션 정보 리셋.
     */
    fun reset() {
        sessionGuid = createGuid()
        // After reset, the next incrementAndGetSessionIndex returns 1.
        sessionIndex.set(0)
    }
}
