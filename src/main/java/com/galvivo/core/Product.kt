package com.galvivo.core

/** The app the SDK runs in: its package name, label and version. */
object Product {
    val appIdentifier: String?
        get() = runCatching { HiveCoreInitializer.initContext.packageName }.getOrNull()

    val applicationName: String
        get() = runCatching {
            HiveCoreInitializer.initContext.run { applicationInfo.loadLabel(packageManager).toString() }
        }.getOrDefault("")

    val appVersion: String
        get() = runCatching {
            HiveCoreInitializer.initContext.run { packageManager.getPackageInfo(packageName, 0).versionName }
        }.getOrNull() ?: ""
}
