/*
 * Requests agreement and app configuration data through the encrypted ActiveUser pipeline. The
 * init block adds a fixed set of keys to jsonBody, and toCoreRequest only sets the URL before
 * delegating. toResponse builds a GetAgreementResponse. Because Kotlin runs the superclass init
 * first, that response sees errno already set by ActiveUserResponse's decryption. It then seeds
 * HiveTime.baseTime from the HTTP Date header and copies most parsed fields into the global
 * Configuration.
 */
package com.galvivo.protocol.activeuser

import com.galvivo.core.Configuration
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

internal class GetAgreement : ActiveUser()
{
    /**
     * Assigned only in toResponse, so reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var response: GetAgreementResponse
    private set

    /**
     * Keys are added at construction so they are present when toCoreRequest serialises jsonBody.
     */
    init
    {
        jsonBody.put(HiveKeys.KEY_agreement_sms)
        jsonBody.put(HiveKeys.KEY_agreement_version)
        jsonBody.put(HiveKeys.KEY_api)
        jsonBody.put(HiveKeys.KEY_appid)
        jsonBody.put(HiveKeys.KEY_appversion)
        jsonBody.put(HiveKeys.KEY_app_version_display)
        jsonBody.put(HiveKeys.KEY_country)
        jsonBody.put(HiveKeys.KEY_did)
        jsonBody.put(HiveKeys.KEY_game_language)
        jsonBody.put(HiveKeys.KEY_hive_country)
        jsonBody.put(HiveKeys.KEY_language)
        jsonBody.put(HiveKeys.KEY_mdn)
        jsonBody.put(HiveKeys.KEY_platform)
        jsonBody.put(HiveKeys.KEY_server_id)
        jsonBody.put(HiveKeys.KEY_timezone)
    }

    override fun toCoreRequest(): Request
    {
        coreRequest.url = UrlManager.ActiveUser.getAgreement
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response)
    {
        // ActiveUser.toResponse is empty, so this call has no effect on the result.
        super.toResponse(coreResponse)

        response = GetAgreementResponse(coreResponse)
    }

    internal class GetAgreementResponse(coreResponse: Response) : ActiveUserResponse(coreResponse)
    {
        var agreement_show = -1
        var agreement_version = -1
        var agreement_url = ""
        var agreement_review_url = ""
        var agreement_scheme = ""
        var typeTerms = true
        var agreement_ex_show = -1
        var agreement_ex_url = ""
        var appindex = -1
        var hive_country: String? = ""
        var company = ""
        var companyName = ""
        var gameId = ""
        var primaryClientId = ""
        var gameIndex = ""
        /**
         * -1000 marks a response without an app_store_accountability_act object, matching the
         * optInt fallback used below.
         */
        var effectiveStatusAppStoreAccountability = -1000
        var typeSms = false
        var timezone: JSONObject? = null
        var companyIndex = 0
        var oauthClientsInfo: JSONArray? = null
        var isUsedAppStoreAccountability = false

        init
        {
            try
            {
                // The base time is seeded only once; later responses never overwrite it.
                if ( !HiveTime.isSetBaseTime )
                {
                    val dateString = coreResponse.header["Date"]

                    if ( dateString != null )
                    {
                        // HTTP Date headers use English day and month names, so Locale.US keeps
                        // parsing independent of the device locale.
                        val date = SimpleDateFormat("EEE',' dd' 'MMM' 'yyyy HH':'mm':'ss zzz", Locale.US).parse(dateString)

                        if ( date != null )
                        {
                            HiveTime.baseTime = Timestamp(date.time)
                        }
                    }
                }
            }
            catch ( e: Exception )
            {
                // A bad or missing Date header is only logged; agreement parsing still proceeds.
                Logger.protocolLog(e.toString(), Logger.LogType.Warning)
            }

            // isSuccess reflects errno set by the parent init, which has already run.
            if ( isSuccess )
            {
                try
                {
					val agreementJSONObject = contentJSONObject.optJSONObject("agreement")
                    if (agreementJSONObject != null) {
						// optInt and optString yield 0 and "" when a key is missing, so a present
						// agreement object without "show" gives 0, not -1.
						agreement_show = agreementJSONObject.optInt("show")
						agreement_version = agreementJSONObject.optInt("version")
						agreement_url = agreementJSONObject.optString("url")
						agreement_review_url = agreementJSONObject.optString("review_url")
						agreement_scheme = agreementJSONObject.optString("scheme")
						// optBoolean defaults to false, so a missing is_show_terms turns the true
						// default off.
						typeTerms = agreementJSONObject.optBoolean("is_show_terms")
						typeSms = agreementJSONObject.optBoolean("is_show_sms")
                    }

                    val agreementExJSONObject = contentJSONObject.optJSONObject("agreement_ex")
                    
                    // agreement_ex_show only records whether the object exists: 0 when absent, 1
                    // when present.
                    if ( agreementExJSONObject == null )
                    {
                        agreement_ex_show = 0
                    }
                    else
                    {
                        agreement_ex_show = 1
                        agreement_ex_url = agreementExJSONObject.optString("url")
                    }

                    appindex = contentJSONObject.optInt("appindex")
                    // Each parsed value is also written to Configuration so other code can read it
                    // without this response.
                    Configuration.appindex = appindex
                    
                    val hiveCountry = contentJSONObject.optString("hive_country")
                    hive_country = hiveCountry
                    // optString returns "" when the key is missing, so hive_country is never null
                    // here.
                    Configuration.hiveCountry = hiveCountry

					val timezoneJSONObject = contentJSONObject.optJSONObject("timezone")

                    if ( timezoneJSONObject != null )
                    {
                        timezone = timezoneJSONObject
                        Configuration.timezone = timezoneJSONObject
                    }

                    company = contentJSONObject.optString("company")
                    Configuration.company = company
                    
                    companyName = contentJSONObject.optString("company_name")
                    Configuration.companyName = companyName
                    
                    companyIndex = contentJSONObject.optInt("company_index")
                    Configuration.companyIndex = companyIndex
                    
                    gameId = contentJSONObject.optString("game_id")
                    Configuration.gameId = gameId
                    
                    Configuration.minGooglePlayServices = contentJSONObject.optInt("min_google_play_services", 0)

                    oauthClientsInfo = contentJSONObject.optJSONArray("oauth_clients_info")

                    if ( oauthClientsInfo != null )
                    {
                        if ( oauthClientsInfo!!.length() >= 0)
                        {
                            for (i in 0..oauthClientsInfo!!.length())
                            {
                                // Entries that are not JSON objects are skipped. issue_order is
                                // compared as the string "0", and a later matching entry
                                // overwrites an earlier one.
                                oauthClientsInfo!!.optJSONObject(i)?.let {
                                    if ( it.optString("issue_order") == "0" )
                                    {
                                        primaryClientId = it.optString("client_id")
                                        Configuration.primaryClientId = primaryClientId

                                        gameIndex = it.optString("game_index")
                                        Configuration.gameIndex = gameIndex
                                    }
                                }
                            }
                        }
                    }

					val appStoreAccountabilityActJSONObject = contentJSONObject.optJSONObject("app_store_accountability_act")

                    if ( appStoreAccountabilityActJSONObject != null )
                    {
                        // Both values are mirrored into Configuration's age-range fields as well
                        // as this response's accountability fields.
                        val isUsed = appStoreAccountabilityActJSONObject.optBoolean("is_used", false)
                        Configuration.isUsedAgeRange = isUsed
                        isUsedAppStoreAccountability = isUsed
                        val effectiveStatus = appStoreAccountabilityActJSONObject.optInt("effective_status", -1000)
                        Configuration.effectiveStatusAgeRange = effectiveStatus
                        effectiveStatusAppStoreAccountability = effectiveStatus
                    }
                }
                catch ( e: Exception )
                {
                    // Fields parsed before the exception keep their values, but errno -1 makes
                    // isSuccess false.
                    Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                    errno = -1
                    error = "[Exception] $e"
                }
            }
        }
    }

}
