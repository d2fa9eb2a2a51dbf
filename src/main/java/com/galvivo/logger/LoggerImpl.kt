/*
 * Routes SDK log calls to a local core logger, a remote logger, or both, and appends caller frame
 * info to every message. The many short methods differ only in level and target, and all end in
 * the string form of logBase. That form normalises tag and message, writes locally by level name
 * and forwards a one-letter level code remotely. Stack-trace helpers find caller names for API
 * call logs, and a single wrapped listener relays core log events outward.
 */
package com.galvivo.logger

import com.galvivo.analytics.logger.RemoteLoggerV2

internal object LoggerImpl {
    /**
     * The wrapper currently registered with the core logger, kept so removeLoggerListener can
     * unregister that exact object.
     */
    private var onLoggerListener: com.galvivo.core.Logger.OnLoggerListener? = null

    /**
     * Builds a Throwable here and reads frame deep of its stack, where index 0 is this method, so
     * deep 2 from apiCalledLog or apiReturnLog names the method that called them. If the stack has
     * fewer than deep + 1 frames, it returns a fixed placeholder instead of indexing out of range.
     */
    @JvmStatic
    fun getCallMethodName(deep: Int): String {
        val stackTraceElements = Throwable().fillInStackTrace().stackTrace

        if (stackTraceElements.size < deep + 1) {
            return "unknown.unknown()"
        }

        val className: String = stackTraceElements[deep].className
        // Keeps only the text after the last dot, so "com.galvivo.Foo" with method "bar" gives
        // "Foo.bar()". A nested class keeps its "$" part.
        val shortClassName = className.substring(className.lastIndexOf('.') + 1)
        return shortClassName + "." + stackTraceElements[deep].methodName + "()"
    }

    /**
     * Maps full level names to the one-letter codes sent remotely; any other string, which logBase
     * accepts as free text, falls back to "V".
     */
    private fun toRemoteLoggerType(logType: String) =
        when (logType) {
            "Verbose" -> "V"
            "Info" -> "I"
            "Debug" -> "D"
            "Error" -> "E"
            "Warning" -> "W"
            "Trace" -> "T"
            else -> "V"
        }

    /**
     * Takes the API name from its caller rather than from the stack, and logs at Trace level to
     * both targets.
     */
    fun apiCallbackLog(tag: String?, apiName: String, result: String) {
        val str = String.format(
            "\n[API_CB] === %s ===\n%s\n\n",
            apiName,
            result
        )
        logBase(
            "Trace",
            tag,
            str,
            HiveLogOutputTargetType.Both,
            true
        )
    }

    /**
     * Also returns the resolved caller name, the same string written into the log header.
     */
    fun apiCalledLog(tag: String?, params: String?): String {
        val callMethod = getCallMethodName(2)
        val str = String.format(
            "\n[API_CALL] === %s ===\n%s\n\n",
            callMethod,
            params
        )
        logBase(
            "Trace",
            tag,
            str,
            HiveLogOutputTargetType.Both,
            true
        )
        return callMethod
    }

    fun apiReturnLog(tag: String?, result: String?): String {
        val callMethod = getCallMethodName(2)
        val str = String.format(
            "\n[API_RET] === %s ===\n%s\n\n",
            callMethod,
            result
        )
        logBase(
            "Trace",
            tag,
            str,
            HiveLogOutputTargetType.Both,
            true
        )
        return callMethod
    }

    /**
     * The level methods follow one pattern: no suffix logs to both targets, L to local only and R
     * to remote only. Each single-argument form passes a null tag, which logBase turns into
     * "Hive".
     */
    fun d(msg: String?) {
        d(null, msg)
    }

    fun d(tag: String?, msg: String?) {
        logBase(
            com.galvivo.Logger.LogType.Debug,
            tag,
            msg,
            HiveLogOutputTargetType.Both,
            true
        )
    }

    fun dL(msg: String?) {
        dL(null, msg)
    }

    fun dL(tag: String?, msg: String?) {
        logBase(
            com.galvivo.Logger.LogType.Debug,
            tag,
            msg,
            HiveLogOutputTargetType.LocalOnly,
            true
        )
    }

    fun dR(msg: String?) {
        dR(null, msg)
    }

    fun dR(tag: String?, msg: String?) {
        logBase(com.galvivo.Logger.LogType.Debug, tag, msg, HiveLogOutputTargetType.RemoteOnly, true)
    }

    fun e(msg: String?) {
        e(null, msg)
    }

    fun e(tag: String?, msg: String?) {
        logBase(
            com.galvivo.Logger.LogType.Error,
            tag,
            msg,
            HiveLogOutputTargetType.Both,
            true
        )
    }

    fun eL(msg: String?) {
        eL(null, msg)
    }

    fun eL(tag: String?, msg: String?) {
        logBase(
            com.galvivo.Logger.LogType.Error,
            tag,
            msg,
            HiveLogOutputTargetType.LocalOnly,
            true
        )
    }

    fun eR(msg: String?) {
        eR(null, msg)
    }

    fun eR(tag: String?, msg: String?) {
        logBase(com.galvivo.Logger.LogType.Error, tag, msg, HiveLogOutputTargetType.RemoteOnly, true)
    }

    // Log Exception시 Exception 자신file:line 이 아닌 Caller에 대한 file:line 을 표시할 수 있도록 지원
    fun getCallSourceInfo(): String {
        // Skips frames whose class is exactly com.galvivo.Logger or LoggerImpl, so the first
        // remaining frame is the caller of the logger. Classes with other names, such as nested or
        // lambda classes with a "$" suffix, are not skipped.
        val s = Throwable().fillInStackTrace().stackTrace.firstOrNull {
            it.className != com.galvivo.Logger::class.java.name && it.className != LoggerImpl::class.java.name
        }

        // When every frame belongs to the logger classes the result is " [unknown]"; otherwise the
        // frame text is wrapped in "\r at " and a newline, then appended to the message.
        return s?.let { "\r at $it\n" } ?: " [unknown]"
    }

    /**
     * Converts the core logger's current filter on every call, so the result reflects later
     * changes made through setLogFilter.
     */
    fun getLogFilter(): com.galvivo.Logger.LogFilter = com.galvivo.Logger.LogFilter.fromCoreLogFilter(com.galvivo.core.Logger.logFilter)

    fun i(msg: String?) {
        i(null, msg)
    }

    fun i(tag: String?, msg: String?) {
        logBase(com.galvivo.Logger.LogType.Info, tag, msg, HiveLogOutputTargetType.Both, true)
    }

    fun iL(msg: String?) {
        iL(null, msg)
    }

    fun iL(tag: String?, msg: String?) {
        logBase(com.galvivo.Logger.LogType.Info, tag, msg, HiveLogOutputTargetType.LocalOnly, true)
    }

    fun iR(msg: String?) {
        iR(null, msg)
    }

    fun iR(tag: String?, msg: String?) {
        logBase(com.galvivo.Logger.LogType.Info, tag, msg, HiveLogOutputTargetType.RemoteOnly, true)
    }

    /**
     * Forwards the enum's constant name, so the string branches in the other overload only match
     * if those names are spelled the same.
     */
    fun logBase(type: com.galvivo.Logger.LogType, tag: String?, message: String?, targetType: HiveLogOutputTargetType, isSdkLog: Boolean) {
        logBase(type.name, tag, message, targetType, isSdkLog)
    }

    /**
     * A null or blank tag becomes "Hive" and a null message becomes "(null)" before the caller
     * frame is added. Local output picks the core method by the level string. "Trace" goes to the
     * info method under a "T/" tag prefix, and an unmatched string writes nothing locally while
     * still going remote as "V". For example, Trace with a null tag and target Both logs locally
     * under "T/Hive" and remotely with code "T".
     */
    fun logBase(type: String, tag: String?, message: String?, targetType: HiveLogOutputTargetType, isSdkLog: Boolean) {
        val finalizedTag = if (tag.isNullOrBlank()) "Hive" else tag
        val finalizedMsg = (message ?: "(null)") + getCallSourceInfo()

        if (targetType in listOf(HiveLogOutputTargetType.LocalOnly, HiveLogOutputTargetType.Both)) {
            when (type) {
                "Verbose" -> com.galvivo.core.Logger.v(finalizedTag, finalizedMsg)
                "Debug" -> com.galvivo.core.Logger.d(finalizedTag, finalizedMsg)
                "Info" -> com.galvivo.core.Logger.i(finalizedTag, finalizedMsg)
                "Warning" -> com.galvivo.core.Logger.w(finalizedTag, finalizedMsg)
                "Error" -> com.galvivo.core.Logger.e(finalizedTag, finalizedMsg)
                "Trace" -> com.galvivo.core.Logger.i("T/$finalizedTag", finalizedMsg)
            }
        }

        if (targetType in listOf(HiveLogOutputTargetType.RemoteOnly, HiveLogOutputTargetType.Both)) {
            RemoteLoggerV2.log(toRemoteLoggerType(type), finalizedTag, finalizedMsg, isSdkLog)
        }
    }

    /**
     * Unregisters the stored wrapper and clears the field; setLoggerListener calls this first, so
     * this object keeps at most one wrapper registered at a time.
     */
    fun removeLoggerListener() {
        com.galvivo.core.Logger.removeListener(onLoggerListener)
        onLoggerListener = null
    }

    fun setLogFilter(value: com.galvivo.Logger.LogFilter) {
        com.galvivo.core.Logger.logFilter = value.toCoreLogFilter()
    }

    /**
     * Replaces any previous registration, then registers a new wrapper; the listener receives the
     * core tag and message unchanged.
     */
    fun setLoggerListener(listener: (logType: com.galvivo.Logger.LogType, tag: String, message: String) -> Unit) {
        removeLoggerListener()
        // core 로거의 이벤트를 전달받아 listener 로 넘겨준다
        onLoggerListener = object : com.galvivo.core.Logger.OnLoggerListener {
            override fun onLogEvent(type: com.galvivo.core.Logger.LogType, tag: String, message: String) {
                // Both LogType enums must share constant names. A core name missing from
                // com.galvivo.Logger.LogType makes valueOf throw IllegalArgumentException inside the
                // core callback.
                listener(com.galvivo.Logger.LogType.valueOf(type.name), tag, message)
            }
        }
        com.galvivo.core.Logger.addListener(onLoggerListener)
    }

    fun v(msg: String?) {
        v(null, msg)
    }

    fun v(tag: String?, msg: String?) {
        logBase(
            com.galvivo.Logger.LogType.Verbose,
            tag,
            msg,
            HiveLogOutputTargetType.Both,
            true
        )
    }

    fun vL(msg: String?) {
        vL(null, msg)
    }

    fun vL(tag: String?, msg: String?) {
        logBase(
            com.galvivo.Logger.LogType.Verbose,
            tag,
            msg,
            HiveLogOutputTargetType.LocalOnly,
            true
        )
    }

    fun vR(msg: String?) {
        vR(null, msg)
    }

    fun vR(tag: String?, msg: String?) {
        logBase(com.galvivo.Logger.LogType.Verbose, tag, msg, HiveLogOutputTargetType.RemoteOnly, true)
    }

    fun w(msg: String?) {
        w(null, msg)
    }

    fun w(tag: String?, msg: String?) {
        logBase(
            com.galvivo.Logger.LogType.Warning,
            tag,
            msg,
            HiveLogOutputTargetType.Both,
            true
        )
    }

    fun wL(msg: String?) {
        wL(null, msg)
    }

    fun wL(tag: String?, msg: String?) {
        logBase(
            com.galvivo.Logger.LogType.Warning,
            tag,
            msg,
            HiveLogOutputTargetType.LocalOnly,
            true
        )
    }

    fun wR(msg: String?) {
        wR(null, msg)
    }

    fun wR(tag: String?, msg: String?) {
        logBase(com.galvivo.Logger.LogType.Warning, tag, msg, HiveLogOutputTargetType.RemoteOnly, true)
    }

    /**
     * Each constant's value string equals its name; logBase checks the constants themselves, not
     * value.
     */
    enum class HiveLogOutputTargetType(val value: String) {
        LocalOnly("LocalOnly"),
        RemoteOnly("RemoteOnly"),
        Both("Both"),
    }
}
