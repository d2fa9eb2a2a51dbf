/*
 * Keeps the list of consent statuses as one JSON array string under a single key in a property
 * file, and migrates an older per-provider layout into per-id entries. loadConsentStatus reads the
 * stored string. If the first element has a providerName, it routes the string through
 * convertConsentFormat, then builds a ConsentStatus from each object. writeConsentStatus first
 * loads what is stored, merges it into the caller's list, serializes every entry with toJson and
 * writes the file. The Property backing the file is created lazily, on the first load or write.
 */
package com.galvivo.analytics.consentmode

import com.galvivo.Analytics
import com.galvivo.base.Property
import com.galvivo.logger.LoggerImpl
import java.util.Calendar
import org.json.JSONArray
import org.json.JSONObject

object ConsentModeProperty {

    private const val KEY = "ConsentStatus"

    private val property by lazy { Property("analytics_consent_mode.dat") }

    /**
     * Uses the default Calendar, so an overflowing day is clamped to the end of the month: 31
     * December plus 14 months lands on 28 or 29 February two years later.
     */
    fun addMonthsWithCalendar(millis: Long, months: Int): Long =
        Calendar.getInstance().apply {
            timeInMillis = millis
            add(Calendar.MONTH, months)
        }.timeInMillis

    /**
     * Turns old provider records into id records, in this order: ad_user_data, ad_personalization,
     * each listed provider that is present, then analytics_storage if google is present. A record
     * missing a required key throws, and the catch below then yields an empty array.
     */
    fun convertConsentFormat(oldJsonString: String): String {
        LoggerImpl.dR("[ConsentMode] Called convertConsentFormat()")
        LoggerImpl.dL("[ConsentMode] Called convertConsentFormat() \noldJsonString = $oldJsonString")

        return try {
            val oldJsonArray = JSONArray(oldJsonString)
            val newJsonArray = JSONArray()

            val providersWithoutMain = mutableListOf<JSONObject>()
            for (i in 0 until oldJsonArray.length()) {
                val obj = oldJsonArray.getJSONObject(i)
                // Records named main are dropped from every derived entry.
                if (obj.getString("providerName") != "main") { // main 제외
                    providersWithoutMain.add(obj)
                }
            }

            // Returning here keeps the minOf calls below from running on an empty list, which
            // would throw.
            if (providersWithoutMain.isEmpty()) {
                LoggerImpl.d("[ConsentMode] convertConsentFormat() : providersWithoutMain is empty")
                return JSONArray().toString()
            }

            // ad_user_data
            val granted =
                providersWithoutMain.filter { it.getString("consentForDataUsage") == "granted" }
            // The entry is granted if any provider granted. For example, google granted at 100,
            // adjust granted at 50 and appsflyer denied at 10 gives granted with consentDate 50.
            // With none granted, it is denied with the earliest date of all, here 10.
            if (granted.isNotEmpty()) {
                val consentDate = granted.minOf { it.getLong("consentDate") }
                val newObject = JSONObject().apply {
                    put("id", "ad_user_data")
                    put("granted", "granted")
                    put("consentDate", consentDate)
                    // Expiry is recomputed as consentDate plus 14 months, and the stored
                    // expiredDate is ignored.
                    put("expiredDate", addMonthsWithCalendar(consentDate, 14))
                }
                newJsonArray.put(newObject)
            } else {
                val consentDate = providersWithoutMain.minOf { it.getLong("consentDate") }
                val newObject = JSONObject().apply {
                    put("id", "ad_user_data")
                    put("granted", "denied")
                    put("consentDate", consentDate)
                    put("expiredDate", addMonthsWithCalendar(consentDate, 14))
                }
                newJsonArray.put(newObject)
            }

            // ad_personalization
            val granted2 =
                providersWithoutMain.filter { it.getString("consentForPersonalization") == "granted" }
            if (granted2.isNotEmpty()) {
                val consentDate = granted2.minOf { it.getLong("consentDate") }
                val newObject = JSONObject().apply {
                    put("id", "ad_personalization")
                    put("granted", "granted")
                    put("consentDate", consentDate)
                    put("expiredDate", addMonthsWithCalendar(consentDate, 14))
                }
                newJsonArray.put(newObject)
            } else {
                val consentDate = providersWithoutMain.minOf { it.getLong("consentDate") }
                val newObject = JSONObject().apply {
                    put("id", "ad_personalization")
                    put("granted", "denied")
                    put("consentDate", consentDate)
                    put("expiredDate", addMonthsWithCalendar(consentDate, 14))
                }
                newJsonArray.put(newObject)
            }

            // google / appsflyer / adjust / singular / airbridge
            val providerNames = listOf("google", "appsflyer", "adjust", "singular", "airbridge")
            // Per-provider entries take granted from consentForPersonalization and keep the stored
            // expiredDate. When a name appears twice, find keeps the first. Names outside this
            // list produce no entry.
            providerNames.forEach { providerName ->
                val providerObj =
                    providersWithoutMain.find { it.getString("providerName") == providerName }
                if (providerObj != null) {
                    val consentDate = providerObj.getLong("consentDate")
                    val newObject = JSONObject().apply {
                        put("id", providerName)
                        put("granted", providerObj.getString("consentForPersonalization"))
                        put("consentDate", consentDate)
                        put("expiredDate", providerObj.getLong("expiredDate"))
                    }
                    newJsonArray.put(newObject)
                }
            }

            // analytics_storage
            val googleObj =
                providersWithoutMain.find { it.getString("providerName") == "google" }
            // analytics_storage mirrors google's consentForDataUsage, not its personalization
            // value.
            if (googleObj != null) {
                val consentDate = googleObj.getLong("consentDate")
                val newObject = JSONObject().apply {
                    put("id", "analytics_storage")
                    put("granted", googleObj.getString("consentForDataUsage"))
                    put("consentDate", consentDate)
                    put("expiredDate", addMonthsWithCalendar(consentDate, 14))
                }
                newJsonArray.put(newObject)
            }

            val result = newJsonArray.toString()
            LoggerImpl.dR("[ConsentMode] Succeeded convertConsentFormat()")
            LoggerImpl.dL("[ConsentMode] Succeeded convertConsentFormat()\nResult = $result")
            result
        } catch (t: Throwable) {
            LoggerImpl.w("[ConsentMode] Exception convertConsentFormat() : ${t.message}")
            JSONArray().toString()
        }
    }

    /**
     * Returns null when nothing or only blanks are stored. Otherwise it returns a list, which may
     * be empty.
     */
    internal fun loadConsentStatus(): MutableList<Analytics.ConsentMode.ConsentStatus>? {
        val value = property.getValue(KEY)?.takeIf { it.isNotBlank() } ?: return null

        // On a parse failure the entries read so far are still returned
        return mutableListOf<Analytics.ConsentMode.ConsentStatus>().apply {
            try {
                val originalArray = JSONArray(value)
                val firstItem =
                    if (originalArray.length() > 0) originalArray.optJSONObject(0) else null
                // Only the first element decides the format. An empty array, or a first element
                // that is not an object or lacks providerName, is parsed as already converted.
                val valueArray = if (firstItem?.has("providerName") == true) {
                    convertConsentFormat(value)
                } else {
                    value
                }

                val array = JSONArray(valueArray)
                for (i in 0 until array.length()) {
                    // optJSONObject gives null for an element that is not an object, and that null
                    // is passed on to fromJson.
                    val obj = array.optJSONObject(i)
                    add(Analytics.ConsentMode.ConsentStatus.fromJson(obj))
                }
            } catch (_: Throwable) {
            }
        }
    }

    /**
     * Mutates statusList. Stored entries whose id is absent from it are appended, so the caller's
     * entries win. Stored [a, b] with given [b'] writes [b', a]. Any exception is swallowed, and
     * nothing is persisted if it occurs before setValue.
     */
    internal fun writeConsentStatus(
        statusList: MutableList<Analytics.ConsentMode.ConsentStatus>
    ) {
        try {
            val originalList = loadConsentStatus()
            originalList?.forEach { consentStatusOriginal ->
                if (!statusList.any { it.id == consentStatusOriginal.id }) {
                    statusList.add(consentStatusOriginal)
                }
            }
            val jsonArray = JSONArray()
            statusList.forEach { consentStatus ->
                jsonArray.put(consentStatus.toJson())
            }
            property.setValue(KEY, jsonArray.toString())
            property.writeProperties()
        } catch (_: Throwable) {
        }
    }
}
