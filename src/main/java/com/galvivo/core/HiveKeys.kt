/*
 * Names the JSON fields and headers of the SDK's requests and fills them in. Each HiveKeys entry
 * carries the name sent in value. The JSONObject.put overload writes a key with the value given
 * or, when none is given, with sdkValue's value read at that moment. putCI adds the common fields
 * only where the body lacks them. putCheck logs a value JSONObject rejects instead of throwing.
 * optStringOrNull turns a missing or null field into null.
 */
package com.galvivo.core

import android.os.Build
import org.json.JSONException
import org.json.JSONObject
import java.util.Locale
import java.util.TimeZone

/**
 * The names of the request fields and headers: `value` is the name sent.
 */
enum class HiveKeys(val value: String) {
    /**
     * Entry names keep the sent name's own spelling and case. Near-duplicates such as KEY_appid
     * and KEY_appId are therefore distinct fields sent under different names.
     */
    KEY_X_Access_Token("X-Access-Token"),
    KEY_additionalinfo("additionalinfo"),
    KEY_advertising_id("advertising_id"),
    KEY_agreement_sms("agreement_sms"),
    KEY_agreement_version("agreement_version"),
    KEY_api("api"),
    KEY_api_ver("api_ver"),
    KEY_appId("appId"),
    KEY_app_version("app_version"),
    KEY_app_version_display("app_version_display"),
    KEY_appid("appid"),
    KEY_appversion("appversion"),
    KEY_auth_type("auth_type"),
    KEY_birymd("birymd"),
    KEY_cache_date("cache_date"),
    KEY_channelId("channelId"),
    KEY_channelName("channelName"),
    KEY_chatHistoryAllowed("chatHistoryAllowed"),
    KEY_country("country"),
    KEY_coupon("coupon"),
    KEY_developerPayload("developerPayload"),
    KEY_device("device"),
    KEY_device_country("device_country"),
    KEY_device_model("device_model"),
    KEY_di_hash("di_hash"),
    KEY_did("did"),
    KEY_enabled("enabled"),
    KEY_extraData("extraData"),
    KEY_from("from"),
    KEY_game("game"),
    KEY_gameCurrency("gameCurrency"),
    KEY_gamePrice("gamePrice"),
    KEY_game_language("game_language"),
    KEY_google_service_available("google_service_available"),
    KEY_height("height"),
    KEY_hiveSdkToken("hiveSdkToken"),
    KEY_hive_certification_key("hive_certification_key"),
    KEY_hive_country("hive_country"),
    KEY_hive_theme("hive_theme"),
    KEY_hiveiap_receipt("hiveiap_receipt"),
    KEY_iap_payload("iap_payload"),
    KEY_identity_signature("identity_signature"),
    KEY_ios_service_available("ios_service_available"),
    KEY_is_limit_ad_tracking("is_limit_ad_tracking"),
    KEY_is_repayment("is_repayment"),
    KEY_is_sandbox("is_sandbox"),
    KEY_itemType("itemType"),
    KEY_language("language"),
    KEY_lib_version("lib_version"),
    KEY_manual_finalize("manual_finalize"),
    KEY_market_id("market_id"),
    KEY_market_pid("market_pid"),
    KEY_market_pid_type("market_pid_type"),
    KEY_market_product_list("market_product_list"),
    KEY_maxMemberCount("maxMemberCount"),
    KEY_mdn("mdn"),
    KEY_messageId("messageId"),
    KEY_orderId("orderId"),
    KEY_order_id("order_id"),
    KEY_os("os"),
    KEY_os_api_level("os_api_level"),
    KEY_os_version("os_version"),
    KEY_otherPlayerId("otherPlayerId"),
    KEY_packageName("packageName"),
    KEY_password("password"),
    KEY_phone_code("phone_code"),
    KEY_phone_number("phone_number"),
    KEY_platform("platform"),
    KEY_playerId("playerId"),
    KEY_player_id("player_id"),
    KEY_point("point"),
    KEY_purchaseData("purchaseData"),
    KEY_purchase_data("purchase_data"),
    KEY_quantity("quantity"),
    KEY_ready("ready"),
    KEY_reasonDetail("reasonDetail"),
    KEY_reasonType("reasonType"),
    KEY_refund_idx("refund_idx"),
    KEY_reporteePlayerId("reporteePlayerId"),
    KEY_reporterPlayerId("reporterPlayerId"),
    KEY_retrypgs("retrypgs"),
    KEY_sdk_version("sdk_version"),
    KEY_serverId("serverId"),
    KEY_server_id("server_id"),
    KEY_sessionkey("sessionkey"),
    KEY_signature("signature"),
    KEY_sku("sku"),
    KEY_text("text"),
    KEY_timestamp("timestamp"),
    KEY_timezone("timezone"),
    KEY_timezone_offset("timezone_offset"),
    KEY_to("to"),
    KEY_token("token"),
    KEY_type("type"),
    KEY_uid("uid"),
    KEY_uid_sessionkey("uid_sessionkey"),
    KEY_update_date("update_date"),
    KEY_update_vid("update_vid"),
    KEY_use_api("use_api"),
    KEY_user("user"),
    KEY_vid("vid"),
    KEY_vid_sessionkey("vid_sessionkey"),
    KEY_vid_type("vid_type"),
    KEY_width("width"),
    KEY_world("world");
}

/**
 * The value the SDK itself holds for a key, put when a request declares the key alone; keys the
 * SDK knows nothing of are declared with JSONObject.NULL until a parameter fills them.
 */
private fun sdkValue(key: HiveKeys): Any = when (key) {
    // Each branch is read when the key is put, so a Configuration value changed later shows up in
    // later requests. A key with no branch falls to null and is then replaced by JSONObject.NULL.
    HiveKeys.KEY_appid, HiveKeys.KEY_appId -> Configuration.appId
    HiveKeys.KEY_app_version, HiveKeys.KEY_appversion, HiveKeys.KEY_app_version_display -> Product.appVersion
    HiveKeys.KEY_os, HiveKeys.KEY_platform -> "android"
    HiveKeys.KEY_os_version -> Build.VERSION.RELEASE
    HiveKeys.KEY_sdk_version -> Configuration.sdkVersion
    HiveKeys.KEY_country, HiveKeys.KEY_device_country -> Locale.getDefault().country
    HiveKeys.KEY_hive_country -> Configuration.hiveCountry
    HiveKeys.KEY_language -> Platform.getLanguage()
    HiveKeys.KEY_game_language -> Configuration.gameLanguage
    HiveKeys.KEY_server_id -> Configuration.serverId
    HiveKeys.KEY_hive_certification_key -> Configuration.hiveCertificationKey
    // currentTimeMillis counts milliseconds, so it is cut to whole seconds as a Long:
    // 1700000000123 becomes 1700000000.
    HiveKeys.KEY_timestamp -> System.currentTimeMillis() / 1000
    HiveKeys.KEY_timezone -> TimeZone.getDefault().id
    // getOffset takes the current time, so daylight saving is included. The offset comes out in
    // whole seconds: for UTC+9, 32400000 / 1000 = 32400.
    HiveKeys.KEY_timezone_offset -> TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000
    else -> null
} ?: JSONObject.NULL

/**
 * The default is computed only when no value is passed. put(key) writes the SDK's value, or JSON
 * null for a key the SDK has no value for, while put(key, x) writes x. JSONObject.put with a null
 * value removes the field instead of writing it.
 */
fun JSONObject.put(key: HiveKeys, value: Any? = sdkValue(key)): JSONObject = put(key.value, value)

/** Puts the common info (app, OS, SDK, language, country) where the body has none yet. */
fun JSONObject.putCI(): JSONObject = apply {
    // Only these seven keys are added. A field the caller already set is kept, even when set to
    // JSONObject.NULL, because has() is true for it.
    listOf(HiveKeys.KEY_appid, HiveKeys.KEY_os, HiveKeys.KEY_os_version, HiveKeys.KEY_sdk_version,
        HiveKeys.KEY_app_version, HiveKeys.KEY_game_language, HiveKeys.KEY_country).forEach {
        if (!has(it.value)) put(it)
    }
}

/** put that logs a value JSONObject refuses (a NaN number) instead of throwing. */
fun JSONObject.putCheck(name: String, value: Any?): JSONObject = apply {
    // JSONObject.put throws JSONException for a null name or for a NaN or infinite number; in that
    // case the body is returned without that field.
    try {
        put(name, value)
    } catch (e: JSONException) {
        Logger.coreLog("putCheck($name) $e", Logger.LogType.Warning)
    }
}

/**
 * isNull is true both for a missing field and for JSON null, so either gives null instead of the
 * empty string or "null" text that optString would return.
 */
fun JSONObject.optStringOrNull(name: String): String? = if (isNull(name)) null else optString(name)
