package com.galvivo.core

import android.os.SystemClock
import java.sql.Timestamp

/** The server's time: the base time a response's Date gave, plus the time elapsed since. */
object HiveTime {
    private var elapsedAtBase = 0L

    var baseTime: Timestamp? = null
        set(value) {
            field = value
            elapsedAtBase = SystemClock.elapsedRealtime()
        }

    val isSetBaseTime: Boolean get() = baseTime != null

    /** The device clock until a base time is set. */
    fun getHiveTime(): Timestamp =
        baseTime?.let { Timestamp(it.time + SystemClock.elapsedRealtime() - elapsedAtBase) }
            ?: Timestamp(System.currentTimeMillis())

    val hiveTimeTimestamp: Timestamp get() = getHiveTime()
}
