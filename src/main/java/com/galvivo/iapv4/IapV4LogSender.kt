package com.galvivo.iapv4

import com.galvivo.Analytics
import com.galvivo.analytics.AnalyticsImpl
import com.galvivo.core.Network
import com.galvivo.core.Request
import com.galvivo.logger.LoggerImpl
import org.json.JSONObject
import java.util.concurrent.Executors

/**
 * Sends again, once and off the caller's thread, a purchase log the server did not accept; when
 * the server now accepts it, the revenue goes to analytics.
 */
internal object IapV4LogSender {
    private val executor = Executors.newSingleThreadExecutor { Thread(it, "IapV4LogSender").apply { isDaemon = true } }

    fun offer(url: String, body: String, revenue: Analytics.AnalyticsRevenue?) {
        executor.execute {
            val response = Network.sync(Request().also {
                it.url = url
                it.method = Request.MethodType.POST
                it.contentType = Request.ContentType.JSON
                it.body = body.toByteArray(Charsets.UTF_8)
            })
            val result = runCatching { JSONObject(String(response.content, Charsets.UTF_8)).optInt("result", -1) }.getOrDefault(-1)
            LoggerImpl.d("[HiveIAP] IapV4LogSender sent again: ${response.httpStatusCode}, result: $result")
            if (response.isSuccess && result == 0 && revenue != null) AnalyticsImpl.sendRevenueEvent(revenue)
        }
    }
}
