/*
 * Keeps one Properties table per file name, loaded from the app's files directory on first
 * request. get, set and remove change only memory; write stores the whole table back, so changes
 * are lost until it is called. Instances and their methods are locked, so callers of one name
 * share one instance.
 */
package com.galvivo.core

import java.io.File
import java.util.Properties

/** Key-value settings kept in a file under the app's files; one instance per file. */
class PropertyManager private constructor(private val file: File) {
    private val properties = Properties().apply {
        // A missing or unreadable file gives an empty table.
        if (file.exists()) runCatching { file.inputStream().use { load(it) } }
    }

    @Synchronized
    fun get(key: String): String? = properties.getProperty(key)

    @Synchronized
    fun get(key: String, default: String): String = properties.getProperty(key, default)

    @Synchronized
    fun set(key: String, value: String) {
        properties.setProperty(key, value)
    }

    @Synchronized
    fun remove(key: String) {
        properties.remove(key)
    }

    @Synchronized
    fun write() {
        try {
            file.outputStream().use { properties.store(it, null) }
        } catch (e: Exception) {
            Logger.coreLog("PropertyManager write ${file.name} $e", Logger.LogType.Warning)
        }
    }

    companion object {
        private val instances = HashMap<String, PropertyManager>()

        @JvmStatic
        @Synchronized
        fun getInstance(fileName: String): PropertyManager = instances.getOrPut(fileName) {
            PropertyManager(File(HiveCoreInitializer.initContext.filesDir, fileName))
        }
    }
}
