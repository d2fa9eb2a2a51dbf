package com.galvivo.analytics

import com.galvivo.Analytics
import com.galvivo.logger.LoggerImpl

/** The analytics core as purchases reach it: a paid purchase's revenue becomes an event. */
object AnalyticsImpl {
    /** No analytics tracker is in this build, so the event goes to the log. */
    fun sendRevenueEvent(revenue: Analytics.AnalyticsRevenue) {
        LoggerImpl.i("[HiveAnalytics] sendRevenueEvent: $revenue")
    }
}
