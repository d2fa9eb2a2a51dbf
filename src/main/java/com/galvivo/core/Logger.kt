/*
 * Routes library log messages to Android logcat and to registered listeners. The public e/w/i/d/v
 * calls and the internal coreLog and protocolLog calls each build a tag and a message. They print
 * to logcat when a debug flag, or the enable flags together with the level filter, allow it, and
 * they always hand the message to sendLogEvent. Listener delivery takes two hops: first onto a
 * shared background thread, then onto each listener's own Handler. The debug flags are read once
 * from system properties and cached.
 */
package com.galvivo.core

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.util.Log
import java.util.concurrent.ConcurrentHashMap

object Logger {
    private const val TAG = "Hive"

    interface OnLoggerListener {
        fun onLogEvent(type: LogType, tag: String, message: String)
    }

    enum class LogType { Verbose, Debug, Info, Warning, Error, None }

    class LogFilter {
        var coreLog: LogType = LogType.Verbose
        var serviceLog: LogType = LogType.Verbose
    }

    /**
     * Read once on first use; it is true only when the debug.hive.app system property equals
     * Product.appIdentifier.
     */
    val debugEnable: Boolean by lazy {
        isDebugApp()
    }

    val debugNetworkLog: Boolean by lazy {
        isDebugNetworkLog()
    }

    var logEnable: Boolean = false

    var coreLogEnable: Boolean = false

    var remoteLogEnable: Boolean = false

    /**
     * The setter prints the new levels through printLog directly, so this line reaches logcat
     * whatever the enable flags are.
     */
    var logFilter: LogFilter = LogFilter()
        set(value) {
            printLog(LogType.Debug, "HiveCore", "[HiveCore] logFilter core: ${value.coreLog}, service: ${value.serviceLog}")
            field = value
        }

    /**
     * Keyed by listener, so adding the same listener again replaces its Handler rather than adding
     * a second entry.
     */
    private val listenerMap: ConcurrentHashMap<OnLoggerListener, Handler> = ConcurrentHashMap()

    private val logThread: HandlerThread by lazy {
        HandlerThread("logWorkerThread").apply {
            isDaemon = true
            start()
        }
    }

    private fun isDebugApp(): Boolean {
        return try {
            // SystemProperties is reached by reflection; any failure, including the class being
            // absent, is caught and yields false.
            val clazz = Class.forName("android.os.SystemProperties")
            val method = clazz.getMethod("get", String::class.java, String::class.java)
            val property = method.invoke(clazz, "debug.hive.app", "")
            if (Product.appIdentifier == property) {
                Log.d(TAG, "debug.hive.app: (${property}) enabled.")
                return true
            }
            false
        } catch (t: Throwable) {
            Log.d(TAG, "debug.hive.app: failed : $t")
            false
        }
    }

    private fun isDebugNetworkLog(): Boolean {
        return try {
            val clazz = Class.forName("android.os.SystemProperties")
            val method = clazz.getMethod("get", String::class.java, String::class.java)
            val property = method.invoke(clazz, "debug.hive.networklog", "")?.toString()
            if ("true".equals(property, ignoreCase = true)) {
                Log.d(TAG, "debug.hive.networklog enabled.")
                return true
            }
            false
        } catch (t: Throwable) {
            Log.d(TAG, "debug.hive.networklog: failed : $t")
            false
        }
    }

    /**
     * 기본 태그를 붙이는 Logging
     */
    fun e(tag: String?, message: String?) = log(LogType.Error, tag, message)
    fun w(tag: String?, message: String?) = log(LogType.Warning, tag, message)
    fun i(tag: String?, message: String?) = log(LogType.Info, tag, message)
    fun d(tag: String?, message: String?) = log(LogType.Debug, tag, message)
    fun v(tag: String?, message: String?) = log(LogType.Verbose, tag, message)

    fun e(message: String?) = e(null, message)
    fun w(message: String?) = w(null, message)
    fun i(message: String?) = i(null, message)
    fun d(message: String?) = d(null, message)
    fun v(message: String?) = v(null, message)

    /**
     * A blank or null tag becomes plain Hive, otherwise Hive/tag; for example, tag Net gives
     * Hive/Net.
     */
    private fun log(type: LogType = LogType.Debug, tag: String?, message: String? = "(null)") {
        val resultTag = if (tag.isNullOrBlank()) TAG else "$TAG/$tag"
        val resultMessage = message ?: "(null)"

        // Levels compare by enum order, Verbose < Debug < Info < Warning < Error < None, so with
        // serviceLog set to Info, d is filtered out but w prints. debugEnable or remoteLogEnable
        // bypass the filter, and listeners get every message regardless.
        val printLog = (logEnable || coreLogEnable) && type >= logFilter.serviceLog
        if (debugEnable || remoteLogEnable || printLog)
            printLog(type, resultTag, resultMessage)

        sendLogEvent(type, resultTag, resultMessage)
    }

    private fun outputLog(type: LogType, logTag: String, message: String) {
        // None has no logcat level, so it prints nothing.
        when (type) {
            LogType.Verbose -> Log.v(logTag, message)
            LogType.Debug -> Log.d(logTag, message)
            LogType.Info -> Log.i(logTag, message)
            LogType.Warning -> Log.w(logTag, message)
            LogType.Error -> Log.e(logTag, message)
            else -> {}
        }
    }

    private fun printLog(type: LogType, logTag: String, message: String) {
        // Messages over 3072 characters go out in chunks: a 7000-character message prints as
        // 0-3072, 3072-6144 and 6144-7000.
        val maxLength = 3 * 1024

        if (message.length > maxLength) {
            var curIdx = 0
            val totalLength = message.length
            while (curIdx < totalLength) {
                val endIdx = curIdx + maxLength
                outputLog(type, logTag, message.slice(curIdx until if (endIdx < totalLength) endIdx else totalLength))
                curIdx = endIdx
            }
        } else {
            outputLog(type, logTag, message)
        }
    }

    private fun sendLogEvent(type: LogType, tag: String, message: String) {
        // Returning early when no listener is registered also avoids starting the lazy log thread.
        if (listenerMap.isEmpty()) return

        // The outer post moves iteration off the caller's thread. Each listener is then invoked on
        // its own Handler, and a failing post is swallowed so the other listeners still get the
        // message.
        Handler(logThread.looper).post {
            runCatching {
                listenerMap.forEach { (listener, handler) ->
                    runCatching { handler.post { listener.onLogEvent(type, tag, message) } }
                }
            }
        }
    }

    /**
     * 로그 메시지 수신 Listener 등록.
     *
     * 핸들러를 전달하지 않으면 메인 스레드에서 콜백 호출.
     *
     * @param listener 수신할 Listener
     * @param handler 콜백을 호출할 Handler (옵션)
     */
    fun addListener(listener: OnLoggerListener?, handler: Handler = Handler(Looper.getMainLooper())) {
        // A null listener is silently ignored.
        listener?.let { listenerMap[it] = handler }
    }

    /**
     * 등록된 로그 메시지 수신 Listener 해제.
     *
     * @param listener 해제할 Listener
     */
    fun removeListener(listener: OnLoggerListener?) {
        listener?.let { listenerMap.remove(it) }
    }

    /**
     * 등록된 모든 로그 메시지 수신 Listener 해제.
     */
    fun removeAllListener() {
        listenerMap.clear()
    }

    /**
     * HiveCore Logging
     */
    internal fun coreLog(message: String, type: LogType = LogType.Debug) {
        val resultMessage = "[HiveCore] $message"

        // Only coreLogEnable and the coreLog level apply here, not logEnable; listeners receive
        // the message typed as Verbose whatever its real type.
        val printLog = coreLogEnable && type >= logFilter.coreLog
        if (debugEnable || remoteLogEnable || printLog)
            printLog(type, "HiveCore", resultMessage)

        sendLogEvent(LogType.Verbose, "HiveCore", resultMessage)
    }

    /**
     * HiveProtocol Logging
     */
    fun protocolLog(message: String, type: LogType = LogType.Debug) {
        val resultMessage = "[HiveProtocol] $message"

        // This uses the same gating and the same Verbose listener type as coreLog, under the
        // HiveProtocol tag.
        val printLog = coreLogEnable && type >= logFilter.coreLog
        if (debugEnable || remoteLogEnable || printLog)
            printLog(type, "HiveProtocol", resultMessage)

        sendLogEvent(LogType.Verbose, "HiveProtocol", resultMessage)
    }
}
