/*
 * Logs the configured reference SDK version under the "Hive" tag, and skips the log when that
 * string is empty.
 */
package com.galvivo.authv4

import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.logger.LoggerImpl

internal class PrintLogRefSdkVersion {

    fun execute() {
        val refSdkVer = ConfigurationImpl.referenceSDKVersion
        if (refSdkVer.isNotEmpty()) {
            LoggerImpl.i("Hive", refSdkVer)
        }
    }

}
