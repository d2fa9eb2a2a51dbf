/*
 * Sends each log line as a JSON body to the analytics log URL, but only while
 * Logger.remoteLogEnable is on. The line is built on the caller's thread and then posted to a
 * single daemon thread. Lines therefore go out one at a time, in call order, without blocking the
 * caller.
 */
package com.galvivo.analytics.logger

import com.galvivo.core.Configuration
import com.galvivo.core.Logger
import com.galvivo.core.Network
import com.galvivo.core.Request
import com.galvivo.protocol.UrlManager
import org.json.JSONObject
import java.util.concurrent.Executors

/** Sends log lines to the analytics log server while remote logging is on. */
object RemoteLoggerV2 {
    private val sender = Executors.newSingleThreadExecutor { Thread(it, "remoteLogger").apply { isDaemon = true } }

    fun log(type: String, tag: String, message: String, isSdkLog: Boolean) {
        if (!Logger.remoteLogEnable) return
        val line = JSONObject().put("type", type).put("tag", tag).put("message", message)
            .put("sdk", isSdkLog).put("appid", Configuration.appId).toString()
        sender.execute {
            Network.sync(Request().apply {
                url = UrlManager.Analytics.analyticsLog
                contentType = Request.ContentType.JSON
                body = line.toByteArray()
            })
        }
    }
}
