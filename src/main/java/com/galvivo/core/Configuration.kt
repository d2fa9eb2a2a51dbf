/*
 * Keeps process-wide SDK settings in one object, many of them mirrored into a persistent property
 * store, named by CORE_CONFIG, through PropertyManager. Persisted properties follow one pattern.
 * The setter keeps the value in the backing field, then sets or removes the key and calls write so
 * the store is saved at once. The getter prefers the in-memory value and falls back to the stored
 * entry. Some values are write-once (country, timezone, interface type), others are plain
 * in-memory fields filled by callers, and the game language is normalised by processLanguage,
 * which also saves it and pushes it to HiveContext.
 */
package com.galvivo.core

import android.util.Base64
import com.galvivo.core.configuration.HiveInterfaceType
import com.galvivo.core.configuration.HiveLanguage
import com.galvivo.core.configuration.HiveOrientation
import com.galvivo.core.configuration.HiveTheme
import com.galvivo.core.configuration.HiveZoneType
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.Locale
import java.util.UUID
import org.json.JSONException
import org.json.JSONObject

object Configuration {
    // coreconfig
    private const val CORE_CONFIG = "hivecoreconfig.dat"

    // keys
    private const val IS_OFFLINE_MODE = "coreconfig.is_offline_mode"
    private const val IS_CCU_DEACTIVATE = "coreconfig.is_ccu_deactivate"
    private const val HIVE_AGE_GATE_U13 = "coreconfig.hive_age_gate_u13"
    private const val COMPANY = "coreconfig.company"
    private const val COMPANY_NAME = "coreconfig.company_name"
    private const val APP_INDEX = "coreconfig.app_index"
    private const val COMPANY_INDEX = "coreconfig.company_index"
    private const val GAME_ID = "coreconfig.game_id"
    private const val GAME_INDEX = "coreconfig.game_index"
    private const val HIVE_LANGUAGE = "coreconfig.hive_language"
    /**
     * Sentinel for hiveCountry; while the country still equals this value, the next assignment is
     * accepted.
     */
    const val HIVE_COUNTRY_DEFAULT = "UNKNOWN"
    /**
     * Used when the platform reports no language and when no language table lookup produces a
     * result.
     */
    private val HIVE_LANGUAGE_DEFAULT = HiveLanguage.LanguageEN
    private const val HIVE_ANALYTICS_ID = "coreconfig.hive_analytics_id"
    private const val MIRROR_URL = "coreconfig.mirror_url"
    private const val WHITELIST_DOMAIN = "coreconfig.whitelist_domain"

    // init/ processing
    var isOfflineMode: Boolean = false
        get() = PropertyManager.getInstance(CORE_CONFIG).get(IS_OFFLINE_MODE, "false").toBoolean()
        set(value) {
            // The getter reads the store on every access and never returns the backing field, so
            // this write is what makes the new value visible to later reads.
            field = value
            val pm = PropertyManager.getInstance(CORE_CONFIG)
            pm.set(IS_OFFLINE_MODE, value.toString())
            pm.write()
        }

    /**
     * Same pattern as isOfflineMode; any stored text other than "true" (case-insensitive) reads as
     * false.
     */
    var isCcuDeactivate: Boolean = false
        get() = PropertyManager.getInstance(CORE_CONFIG).get(IS_CCU_DEACTIVATE, "false").toBoolean()
        set(value) {
            field = value
            val pm = PropertyManager.getInstance(CORE_CONFIG)
            pm.set(IS_CCU_DEACTIVATE, value.toString())
            pm.write()
        }

    // support_config
    var metaData: JSONObject? = null

    /** The game's provider settings, an object per provider key (AuthV4.ProviderType.value). */
    var providers = JSONObject()

    /**
     * Gives null when providers has no entry for key or the entry is not a JSON object.
     */
    fun getProviderFromHiveConfig(key: String): JSONObject? = providers.optJSONObject(key)
    var isUsedAgeRange: Boolean = false

    var company: String = ""
        get() {
            // A blank field falls through to the stored value, so after a restart the saved
            // company is returned without being set again; assigning a blank value removes the
            // key, and reads then give "".
            return field.ifBlank { PropertyManager.getInstance(CORE_CONFIG).get(COMPANY) ?: "" }
        }
        set(value) {
            field = value
            val pm = PropertyManager.getInstance(CORE_CONFIG)
            if (value.isBlank()) {
                pm.remove(COMPANY)
            } else {
                pm.set(COMPANY, value)
            }
            pm.write()
        }

    var companyName: String = ""
        get() {
            return field.ifBlank { PropertyManager.getInstance(CORE_CONFIG).get(COMPANY_NAME) ?: "" }
        }
        set(value) {
            field = value
            val pm = PropertyManager.getInstance(CORE_CONFIG)
            if (value.isBlank()) {
                pm.remove(COMPANY_NAME)
            } else {
                pm.set(COMPANY_NAME, value)
            }
            pm.write()
        }

    var companyIndex: Int = -1
        get() {
            // Only positive values count as set. A field of 0 or less falls back to the store, and
            // a missing key gives -1. For example, setting 0 removes the key, so the next read
            // returns -1.
            return if (field > 0) field
            else PropertyManager.getInstance(CORE_CONFIG).get(COMPANY_INDEX)?.toInt() ?: -1
        }
        set(value) {
            field = value
            val pm = PropertyManager.getInstance(CORE_CONFIG)
            if (value <= 0) {
                pm.remove(COMPANY_INDEX)
            } else {
                pm.set(COMPANY_INDEX, value.toString())
            }
            pm.write()
        }

    /**
     * Same rules as companyIndex, stored under APP_INDEX.
     */
    var appindex: Int = -1
        get() {
            return if (field > 0) field
            else PropertyManager.getInstance(CORE_CONFIG).get(APP_INDEX)?.toInt() ?: -1
        }
        set(value) {
            field = value
            val pm = PropertyManager.getInstance(CORE_CONFIG)
            if (value <= 0) {
                pm.remove(APP_INDEX)
            } else {
                pm.set(APP_INDEX, value.toString())
            }
            pm.write()
        }

    /**
     * Same blank-means-unset rules as company.
     */
    var gameId: String = ""
        get() {
            return field.ifBlank { PropertyManager.getInstance(CORE_CONFIG).get(GAME_ID) ?: "" }
        }
        set(value) {
            field = value
            val pm = PropertyManager.getInstance(CORE_CONFIG)
            if (value.isBlank()) {
                pm.remove(GAME_ID)
            } else {
                pm.set(GAME_ID, value)
            }
            pm.write()
        }

    /**
     * Kept as a string, unlike the numeric indexes, so blank rather than non-positive marks it
     * unset.
     */
    var gameIndex: String = ""
        get() {
            return field.ifBlank { PropertyManager.getInstance(CORE_CONFIG).get(GAME_INDEX) ?: "" }
        }
        set(value) {
            field = value
            val pm = PropertyManager.getInstance(CORE_CONFIG)
            if (value.isBlank()) {
                pm.remove(GAME_INDEX)
            } else {
                pm.set(GAME_INDEX, value)
            }
            pm.write()
        }

    /**
     * Evaluated once when the object is initialised; a null appIdentifier gives "".
     */
    var appId: String = Product.appIdentifier ?: ""
    var hiveCertificationKey: String = ""
    var channel: String = "C2S"
    var market: String = ""
    var primaryClientId: String = ""
    var chatConnectionTimeout = 60
    var verificationMode = ""
    var effectiveStatusAgeRange = -1000
    var serverId = ""

    // sdk info
    var sdkVersion: String = "4.26.3.2"
    var trackVersion: String = "Release"
    var sdkBuildTime: String = "202604211157"
    /**
     * The version suffix is fixed and only the prefix follows the interface type;
     * hiveInterfaceType's getter substitutes V4 for null, so the null branch only keeps the when
     * exhaustive.
     */
    fun getInterfaceVersion(): String {
        return when (hiveInterfaceType) {
            HiveInterfaceType.V1 -> "1.26.3.2"
            HiveInterfaceType.V4, null -> "4.26.3.2"
            HiveInterfaceType.C2S -> "C2S.26.3.2"
        }
    }

    val isExitEventEnabled: Boolean get() {
        // Also true before any interface type is assigned, because the getter reports V4 by
        // default.
        return hiveInterfaceType == HiveInterfaceType.V4
    }

    /**
     * The saved language is used as is; only when nothing is saved does processLanguage run, which
     * saves the result. The setter normalises every assignment, and a blank value re-derives the
     * language from the platform.
     */
    var gameLanguage: String = run {
        val saved = PropertyManager.getInstance(CORE_CONFIG).get(HIVE_LANGUAGE)
        if (saved.isNullOrBlank()) processLanguage(null) else saved
    }
        set(value) {
            field = processLanguage(value)
        }

    // theme
    var hiveTheme = HiveTheme.HiveLight

    // orientation
    var hiveOrientation = HiveOrientation.UNDEFINED

    // facebook
    var facebookPermissionList: List<String>? = null

    // country
    var hiveCountry = HIVE_COUNTRY_DEFAULT
        set(value) {
            // Only the first assignment away from "UNKNOWN" takes effect; later ones are ignored
            // for the rest of the process.
            if (field == HIVE_COUNTRY_DEFAULT) {
                field = value
            }
        }
    var isEEACountry = false
    val isGDPRCountry: Boolean get() {
        // For example, hiveCountry "GB" with isEEACountry false still gives true.
        return isEEACountry || (hiveCountry == "GB")
    }

    // timezone
    var timezone = JSONObject()
        set(value) {
            // Accepted only while the current object has no keys; once a non-empty object is set
            // it stays for the process.
            if (field.length() <= 0) {
                field = value
            }
        }

    // Analytics ID
    val analyticsId: String by lazy {
        // Computed on first access. A stored string that fails to parse is logged and treated as
        // missing, so a fresh random UUID replaces it in the store.
        val uuidStr = PropertyManager.getInstance(CORE_CONFIG).get(HIVE_ANALYTICS_ID)
        val uuid = uuidStr?.let {
            try {
                UUID.fromString(it)
            } catch (e: Exception) {
                Logger.coreLog("load AnalyticsId exception : $e", Logger.LogType.Warning)
                null
            }
        } ?: UUID.randomUUID().also {
            PropertyManager.getInstance(CORE_CONFIG).set(HIVE_ANALYTICS_ID, it.toString())
            PropertyManager.getInstance(CORE_CONFIG).write()
        }

        // The 16 UUID bytes are written in little-endian order, least significant half first, then
        // encoded as Base64 without line breaks, which gives 24 characters including padding.
        val buffer = ByteBuffer.wrap(ByteArray(16)).apply {
            order(ByteOrder.LITTLE_ENDIAN)
            putLong(uuid.leastSignificantBits)
            putLong(uuid.mostSignificantBits)
        }

        Base64.encodeToString(buffer.array(), Base64.NO_WRAP)
    }

    // rawvalue for U13 API
    var rawValueAgeGateU13: String? = PropertyManager.getInstance(CORE_CONFIG).get(HIVE_AGE_GATE_U13)

    // ageGate U13
    var ageGateU13: Boolean = PropertyManager.getInstance(CORE_CONFIG).get(HIVE_AGE_GATE_U13, "false").toBoolean()
        set(value) {
            // Writes to the store only when the value changes, so repeated assignments of the same
            // value cost no disk write.
            if (field != value) {
                field = value
                val pm = PropertyManager.getInstance(CORE_CONFIG)
                pm.set(HIVE_AGE_GATE_U13, value.toString())
                pm.write()
            }
        }
    var isUrlEncode: String = "Y"

    // mirror url
    var mirrorUrl: String? = PropertyManager.getInstance(CORE_CONFIG).get(MIRROR_URL)
        set(value) {
            // Unchanged values skip the write; null removes the key instead of storing it.
            if (field != value) {
                field = value
                val pm = PropertyManager.getInstance(CORE_CONFIG)
                if (value == null) {
                    pm.remove(MIRROR_URL)
                } else {
                    pm.set(MIRROR_URL, value)
                }
                pm.write()
            }
        }
    var isMirrorUrlDirect: Boolean = false

    // whitelist domain
    var whiteListDomains: String? = PropertyManager.getInstance(CORE_CONFIG).get(WHITELIST_DOMAIN)
        set(value) {
            // Unlike mirrorUrl, this writes the store on every assignment, even when the value is
            // the same.
            field = value
            val pm = PropertyManager.getInstance(CORE_CONFIG)
            if (value == null) {
                pm.remove(WHITELIST_DOMAIN)
            } else {
                pm.set(WHITELIST_DOMAIN, value)
            }
            pm.write()
        }

    var agreementDetermineBase = "device"

    // Export
    val sessionId by lazy {
        // HiveTime divided by 1000 on first access, then fixed for the lifetime of the process.
        HiveTime.getHiveTime().time / 1000L
    }

    // for google
    var googleLegacySupport = false
    var useGoogleCredentialSignIn = false
    var googleServerClientId = ""
    var googlePlayGamesServerClientId = ""
    var minGooglePlayServices = 0

    // wechat
    var wechatSecret = ""
    var wechatPaymentKey = ""

    // external services
    var adjustKey = ""
    var singularKey = ""
    var appsflyerKey = ""
    var airbridgeKey = ""
    var airbridgeAppName = ""
    var airbridgeSecretId = ""
    var airbridgeSecret = ""

    var isFunTapUnderGovernmentReview = false

    // HIVE Community
    var hiveCommunityUrl = ""

    // Hercules and cross promotion
    var useHercules = true
    var crossPromotionBannerShowing = true

    // china market
    var chinaMarketVivoOpenId = ""
    var chinaMarketVivoAppId = ""

    // Only the first assignment is kept; reads fall back to V4 until then.
    var hiveInterfaceType: HiveInterfaceType? = null
        get() = field ?: HiveInterfaceType.V4
        set(value) {
            if (field == null) {
                field = value
            }
        }

    var zone: HiveZoneType = HiveZoneType.REAL

    // unsupported UA share Type
    var unsupportedUAShareType: List<String>? = null

    // hive
    var readTimeoutSeconds: Int = 8
    var connectTimeoutSeconds: Int = 8
    var retryNetwork = true
    val isRunningInFacebookCloud: Boolean by lazy {
        // True only if the class can be loaded; any failure gives false, and the check runs once.
        runCatching { Class.forName("com.galvivo.FacebookCloud") }.isSuccess
    }

    /**
     * Tries three keys in the standard table, most specific first: language-script, then
     * language_country, then the bare language. Example for input "zh" on a locale with no script
     * and country CN: "zh-" misses, then "zh_CN" gives "zh-hans". With country US, "zh_US" misses
     * and "zh" maps to "exception", which gives "zh-hant".
     */
    private fun processLanguage(inputLanguageCode: String?): String {
        var currentLanguage: String? = ""

        val language = if (inputLanguageCode.isNullOrBlank()) {
            // A blank input means the platform language decides, or the default if the platform
            // reports none.
            Platform.getLanguage() ?: HIVE_LANGUAGE_DEFAULT.value
        } else {
            inputLanguageCode
        }

        val jsonDataStandardLanguageTable = try {
            JSONObject("{\"ko\":\"ko\",\"en\":\"en\",\"ja\":\"ja\",\"zh-hans\":\"zh-hans\",\"zh-hant\":\"zh-hant\"," +
                    "\"ru\":\"ru\",\"de\":\"de\",\"fr\":\"fr\",\"es\":\"es\",\"id\":\"id\",\"th\":\"th\"," +
                    "\"tr\":\"tr\",\"vi\":\"vi\",\"it\":\"it\",\"pt\":\"pt\",\"ar\":\"ar\"," +
                    "\"zh\":\"exception\",\"zh_HK\":\"zh-hant\",\"zh_TW\":\"zh-hant\",\"zh_MO\":\"zh-hant\"," +
                    "\"zh_CN\":\"zh-hans\",\"zh_SG\":\"zh-hans\"}")
        } catch (e: JSONException) {
            Logger.coreLog("[Configuration] processLanguage() jsonDataStandardLanguageTable e: " + e.message, Logger.LogType.Warning)
            JSONObject()
        }

        val jsonDataExceptionLanguageTable = try {
            JSONObject("{\"zh\":\"zh-hant\"}")
        } catch (e: JSONException) {
            Logger.coreLog("[Configuration] processLanguage() jsonDataExceptionLanguageTable e: " + e.message, Logger.LogType.Warning)
            JSONObject()
        }

        val scriptCode = try {
            val locale = Locale.getDefault()
            // getScript is called by reflection, and any failure yields null, which skips the
            // script step; an empty script builds a key such as "en-" that matches nothing.
            locale.javaClass.getMethod("getScript").invoke(locale) as String
        } catch (e: Exception) {
            null
        }

        // Lowercased with Locale.US so the result does not depend on the device's locale-specific
        // case rules.
        val languageToCheck = language.lowercase(Locale.US)
        if (scriptCode != null) {
            val scriptCodeString = String.format("%s-%s", languageToCheck, scriptCode).lowercase(Locale.US)
            currentLanguage = try {
                jsonDataStandardLanguageTable.opt(scriptCodeString) as? String
            } catch (e: Exception) {
                Logger.coreLog("[Configuration] processLanguage() scriptCode e: " + e.message, Logger.LogType.Warning)
                null
            }
        }

        // The country is uppercased while the language stays lowercase, matching keys such as
        // "zh_TW".
        val countryCode = Locale.getDefault().country.uppercase(Locale.US)
        if (currentLanguage.isNullOrBlank()) {
            val countryCodeString = String.format("%s_%s", languageToCheck, countryCode)
            currentLanguage = try {
                jsonDataStandardLanguageTable.opt(countryCodeString) as? String
            } catch (e: Exception) {
                Logger.coreLog("[Configuration] processLanguage() countryCode e: " + e.message, Logger.LogType.Warning)
                null
            }
        }

        if (currentLanguage.isNullOrBlank()) {
            currentLanguage = try {
                val result = jsonDataStandardLanguageTable.opt(languageToCheck) as? String
                // The "exception" marker is not a language; it redirects to the second table,
                // where "zh" resolves to "zh-hant".
                if (result == "exception") jsonDataExceptionLanguageTable.opt(languageToCheck) as? String else result
            } catch (e: Exception) {
                Logger.coreLog("[Configuration] processLanguage() currentLanguage e: " + e.message, Logger.LogType.Warning)
                null
            }
        }

        // Unknown codes, such as an input absent from every table, end up as the default language.
        if (currentLanguage.isNullOrBlank()) {
            currentLanguage = HIVE_LANGUAGE_DEFAULT.value
        }

        // Every call saves the result and updates HiveContext, including the one made during
        // object initialisation and each gameLanguage assignment.
        PropertyManager.getInstance(CORE_CONFIG).set(HIVE_LANGUAGE, currentLanguage)
        PropertyManager.getInstance(CORE_CONFIG).write()
        HiveContext.updateLocale(currentLanguage)
        return currentLanguage
    }
}
