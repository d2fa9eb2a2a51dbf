package com.galvivo

/** The SDK's public log types and filter; they mirror those of the core logger. */
object Logger {
    enum class LogType { Verbose, Debug, Info, Warning, Error, None }

    class LogFilter(var coreLog: LogType = LogType.Verbose, var serviceLog: LogType = LogType.Verbose) {
        fun toCoreLogFilter() = com.galvivo.core.Logger.LogFilter().also {
            it.coreLog = com.galvivo.core.Logger.LogType.valueOf(coreLog.name)
            it.serviceLog = com.galvivo.core.Logger.LogType.valueOf(serviceLog.name)
        }

        companion object {
            fun fromCoreLogFilter(filter: com.galvivo.core.Logger.LogFilter) =
                LogFilter(LogType.valueOf(filter.coreLog.name), LogType.valueOf(filter.serviceLog.name))
        }
    }
}
