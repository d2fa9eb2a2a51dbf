/*
 * Builds the provision metadata-init request and turns its decrypted reply into typed fields. The
 * init block adds a fixed set of keys to jsonBody. toCoreRequest then sets the URL and JSON
 * content type and hands off to Provision, which serialises, signs and encrypts the body. On the
 * way back, toResponse builds MetadataInitInteractionResponse, whose superclass init decrypts the
 * content and reads result_code before this class's own init runs. Parsing also changes shared
 * state: HiveTime.baseTime is set once from the Date header, and UrlManager receives the analytics
 * settings.
 */
package com.galvivo.protocol.provision

import com.galvivo.core.HiveKeys
import com.galvivo.core.HiveTime
import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager
import java.sql.Timestamp
import java.text.SimpleDateFormat
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject

class MetadataInitInteraction : Provision() {
    /**
     * Assigned only in toResponse, so reading it before a response has been handled throws
     * UninitializedPropertyAccessException.
     */
    lateinit var response: MetadataInitInteractionResponse
        private set

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.Provision.metadataInitInteraction
        coreRequest.contentType = Request.ContentType.JSON
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        // The Provision override is empty, so the response object built on the next line does all
        // the parsing.
        super.toResponse(coreResponse)
        response = MetadataInitInteractionResponse(coreResponse)
    }

    class MetadataInitInteractionResponse(coreResponse: Response) : ProvisionResponse(coreResponse) {
        var hiveCountry: String = ""
        var maintenanceInfoJSONArray: JSONArray? = null
        var timezone: JSONObject? = null
        var whiteListDomains: JSONArray? = null
        var minGooglePlayServices: Int = 0
        var googleLegacySupport: Boolean = false
        var company: String = ""
        var companyName: String = ""
        var companyIndex: Int = 0
        /**
         * The -1 survives only when no data object is parsed, because setData uses optInt, which
         * yields 0 when appindex is absent.
         */
        var appindex: Int = -1
        var gameId: String = ""
        var isOfflineMode: Boolean = false
        var isCcuDeactivate: Boolean = false
        var isEEACountry: Boolean = false
        var oauthClientsInfo: JSONArray? = null
        var primaryClientId: String = ""
        var gameIndex: String = ""
        var isUsedAppStoreAccountability: Boolean = false
        /**
         * Stays -1000 when app_store_accountability_act is absent or has no effective_status.
         */
        var effectiveStatusAppStoreAccountability: Int = -1000
        var isFunTapUnderGovernmentReview: Boolean = false
        var verificationMode: String = ""

        var dataJSONObject: JSONObject? = null


        init {
            try {
                // Sets the base time only once per process, parsing the HTTP Date header with a
                // day-name, day, month-abbreviation, year, time and zone pattern. Locale.US lets
                // the English names parse whatever the device locale is.
                if (HiveTime.isSetBaseTime == false) {
                    val dateStr =
                        header["Date"]
                    dateStr?.let {
                        val serverDate = SimpleDateFormat(
                            "EEE',' dd' 'MMM' 'yyyy HH':'mm':'ss zzz",
                            Locale.US
                        ).parse(it)
                        serverDate?.let {
                            HiveTime.baseTime = Timestamp(it.time)
                        }

                    }

                }
            } catch (e: Exception) {
                // A bad or missing date is only logged, and the reply is still processed.
                Logger.protocolLog("$e", Logger.LogType.Warning)
            }
            // isSuccess checks the result_code that the superclass init already read, so data is
            // copied only when that code is 0.
            if (isSuccess()) {
                try {
                    contentJSONObject.optJSONObject("data")?.let {
                        setData(it)
                    }
                } catch (e: Exception) {
                    Logger.protocolLog("$e", Logger.LogType.Warning)
                    // A failure part-way through setData keeps the fields it already set, but
                    // marks the whole response as failed.
                    resultCode = -1
                    resultMsg = "[Exception] $e"
                }
            }
        }

        @Throws(Exception::class)
        fun setData(data: JSONObject) {
            dataJSONObject = data
            maintenanceInfoJSONArray = data.optJSONArray("maintenance")
            hiveCountry = data.optString("hive_country")
            timezone = data.optJSONObject("timezone")
            whiteListDomains = data.optJSONArray("white_list")
            minGooglePlayServices =
                data.optInt("min_google_play_services", 0)
            // Flags go through convertProvisionFlagResponse, so values such as "Y", "1" or "true"
            // become true, and a missing key becomes false.
            googleLegacySupport =
                convertProvisionFlagResponse(data.optString("google_legacy_support"))
            company = data.optString("company")
            companyName = data.optString("company_name")
            companyIndex = data.optInt("company_index")
            appindex = data.optInt("appindex")
            gameId = data.optString("game_id")
            isOfflineMode = convertProvisionFlagResponse(data.optString("is_offline_mode"))
            isCcuDeactivate = convertProvisionFlagResponse(data.optString("is_ccu_deactivate"))
            isEEACountry = convertProvisionFlagResponse(data.optString("is_eea_country"))

            // the client with issue order "0" is the primary one
            oauthClientsInfo = data.optJSONArray("oauth_clients_info")?.let { it ->
                val count = it.length() - 1
                // An empty array gives the range 0..-1 and the loop does not run. Entries that are
                // not objects are skipped, and if several entries have issue_order "0", the last
                // one wins.
                for (i in 0..count) {
                    it.optJSONObject(i)?.let { jo ->
                        if (jo.optString("issue_order") == "0") {
                            primaryClientId = jo.optString("client_id")
                            gameIndex = jo.optString("game_index")
                        }
                    }
                }
                // The array itself is stored unchanged, including entries that are not primary.
                it

            }

            verificationMode = data.optString("verification_mode")

            data.optJSONObject("app_store_accountability_act")?.let {
                isUsedAppStoreAccountability = it.optBoolean("is_used", false)
                effectiveStatusAppStoreAccountability = it.optInt("effective_status", -1000)
            }

            data.optJSONObject("vietnam_game_license")?.let {
                isFunTapUnderGovernmentReview = it.optBoolean("is_shown", false)
            }

            data.optJSONObject("analytics_setting")?.let {
                // Updates UrlManager's shared state, so this reply affects analytics URLs outside
                // this object.
                UrlManager.setAnalyticsUrl(it)
            }
        }
    }


    /**
     * Runs at construction, before toCoreRequest, so these keys are already in jsonBody when
     * Provision adds putCI and serialises it.
     */
    init {
        jsonBody.apply {
            put(HiveKeys.KEY_appid)
            put(HiveKeys.KEY_app_version)
            put(HiveKeys.KEY_app_version_display)
            put(HiveKeys.KEY_os)
            put(HiveKeys.KEY_sdk_version)
            put(HiveKeys.KEY_country)
            put(HiveKeys.KEY_device_country)
            put(HiveKeys.KEY_os_version)
            put(HiveKeys.KEY_timestamp)
            put(HiveKeys.KEY_timezone_offset)
            put(HiveKeys.KEY_hive_certification_key)
        }
    }


}
