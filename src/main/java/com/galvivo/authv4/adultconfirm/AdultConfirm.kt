/*
 * Checks with a server whether the signed-in account may pass an adult-age gate, and fetches a
 * hashed DI value for the current account. Each call reads its data at that moment from
 * Configuration, Android and HiveLifecycle, and keeps no state between calls. show sends an
 * adult_auth_check request, adding the identity fields when they are given. It then turns the
 * server's result code into a ResultAPI, or hands control to the identity verification screen.
 * getHashedDi sends a smaller request and answers its listener on the main dispatcher in all three
 * branches.
 */
package com.galvivo.authv4.adultconfirm

import android.app.Activity
import com.galvivo.ResultAPI
import com.galvivo.base.Android
import com.galvivo.core.Configuration
import com.galvivo.core.HiveKeys
import com.galvivo.logger.LoggerImpl
import com.galvivo.module.ModuleCheckName
import com.galvivo.module.interfaces.authv4.IdentityVerification
import com.galvivo.protocol.Protocol
import com.galvivo.protocol.UrlManager
import com.galvivo.protocol.adultconfirm.AdultCheck
import com.galvivo.protocol.adultconfirm.DiHash
import com.galvivo.standalone.HiveLifecycle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object AdultConfirm : com.galvivo.module.interfaces.authv4.AdultConfirm {

    override fun getVersionInfo(): Map<String, String> {

        return mutableMapOf<String, String>().also {
            // A new map is built on each call and holds a single entry.
            it[ModuleCheckName.hive_Authv4_Adult_Confirm] = "26.3.2"
        }
    }

    override fun show(activity: Activity, identity: IdentityVerification.Identity?, listener: (ResultAPI, IdentityVerification.Identity?) -> Unit) {
        LoggerImpl.d("[AdultConfirm] show()")
        // A fresh scope is built per call and not kept, so the caller holds no handle on this
        // request.
        CoroutineScope(Dispatchers.IO).launch {
            // -99 marks "no result yet"; the listener is then answered by the identity verification flow
            var resultAPI = ResultAPI(-99, ResultAPI.Code.CommonUnknown, "")
            val adultCheck = Protocol<AdultCheck>().apply {
                setParam(HiveKeys.KEY_api, "adult_auth_check")
                setParam(HiveKeys.KEY_appid, Configuration.appId)
                setParam(HiveKeys.KEY_appversion, Android.appVersion)
                setParam(HiveKeys.KEY_app_version_display, Android.appVersion)
                setParam(HiveKeys.KEY_did, HiveLifecycle.did)
                setParam(HiveKeys.KEY_country, Android.country)
                setParam(HiveKeys.KEY_uid, HiveLifecycle.account.uid)
                setParam(HiveKeys.KEY_uid_sessionkey, HiveLifecycle.account.uidSession)
                setParam(HiveKeys.KEY_vid, HiveLifecycle.account.vid)
                setParam(HiveKeys.KEY_vid_sessionkey, HiveLifecycle.account.vidSession)
                setParam(HiveKeys.KEY_vid_type, HiveLifecycle.account.vidType)
                setParam(HiveKeys.KEY_world, Configuration.serverId)
                setParam(HiveKeys.KEY_auth_type, "app")

                // With a null identity, none of these five keys are set, so the server sees only
                // the account and app data above.
                identity?.let {
                    setParam(HiveKeys.KEY_di_hash, it.diHash)
                    setParam(HiveKeys.KEY_birymd, it.birthday_ymd)
                    setParam(HiveKeys.KEY_phone_code, it.phoneCode)
                    setParam(HiveKeys.KEY_phone_number, it.phoneNumber)
                    setParam(HiveKeys.KEY_identity_signature, it.identitySignature)
                }
            }.request()
            // Leaving the also block through return@also skips the result-code mapping, so a
            // network failure ends with -5 and never reads the response fields.
            adultCheck.response.result.also {
                if (it.isSuccess.not()) {
                    resultAPI = ResultAPI(-5, ResultAPI.Code.AuthV4NetworkError, "[AdultConfirm] adult check network error.(${it.message})")
                    return@also
                }
                val resultCode = adultCheck.response.adultCheckResultCode
                val resultMsg = adultCheck.response.adultCheckResultMsg
                // Both a null and a blank authUrl fall back to the default: "" becomes null
                // through ifBlank, and the elvis then picks the default URL.
                val authUrl = adultCheck.response.authUrl?.ifBlank { null } ?: run {
                    UrlManager.AdultConfirm.adultConfirm
                }
                when (resultCode) {
                    2000018 -> {
                        LoggerImpl.d("[AdultConfirm] need adult confirm.($resultMsg)")
                        // The callback forwards the identity produced by verification, not the
                        // identity passed into show.
                        com.galvivo.authv4.identityverification.IdentityVerification.show(activity, authUrl) { result, identity ->
                            listener.invoke(result, identity)
                        }
                    }
                    2000019 -> {
                        resultAPI = ResultAPI(0, ResultAPI.Code.Success, "[AdultConfirm] adult confirm skip.($resultMsg)")
                        // The signature fields are written into the caller's identity object,
                        // which is then handed to the listener. When identity is null, they are
                        // dropped.
                        identity?.signature = adultCheck.response.signature
                        identity?.signatureResultCode = adultCheck.response.signatureResultCode
                    }
                    2000008 -> {
                        resultAPI = ResultAPI(-6, ResultAPI.Code.AgeLimit, "[AdultConfirm] Failed due to age restriction.($resultMsg)")
                    }
                    else -> {
                        resultAPI = ResultAPI(-8, ResultAPI.Code.AuthV4InvalidServerResponse, "[AdultConfirm] adult check response error.($resultMsg)")
                    }
                }
            }
            // The warning log also fires for the 2000019 success, since only -99 is filtered out.
            if (resultAPI.errorCode != -99) {
                LoggerImpl.w(resultAPI.toString())
                withContext(Dispatchers.Main) {
                    listener.invoke(resultAPI, identity)
                }
            }
        }
    }

    override fun getHashedDi(listener: (ResultAPI, String?) -> Unit) {
        LoggerImpl.d("[AdultConfirm] getHashedDi()")
        CoroutineScope(Dispatchers.IO).launch {
            val requestDIHash = Protocol<DiHash>().apply {
                setParam(HiveKeys.KEY_appid, Configuration.appId)
                setParam(HiveKeys.KEY_vid, HiveLifecycle.account.vid)
                setParam(HiveKeys.KEY_vid_type, HiveLifecycle.account.vidType)
            }.request()
            val response = requestDIHash.response
            withContext(Dispatchers.Main) {
                when {
                    // Success is checked first and needs both a successful response and a
                    // non-blank diHash. A successful response with an empty diHash therefore falls
                    // through to the response-error branch, unless result reports a failure.
                    response.isSuccess && response.diHash.isNullOrBlank().not() -> {
                        LoggerImpl.d("[AdultConfirm] getHashedDi success: (${response.diHash})")
                        listener.invoke(ResultAPI(), response.diHash)
                    }
                    response.result.isFailure -> {
                        "[AdultConfirm] getHashedDi network error: ${response.result.message}(${response.httpStatusCode})".also {
                            LoggerImpl.w(it)
                            listener.invoke(ResultAPI(-5, ResultAPI.Code.AuthV4NetworkError, it), null)
                        }
                    }
                    else -> {
                        "[AdultConfirm] getHashedDi response error: (${response.resultMsg})".also {
                            LoggerImpl.w(it)
                            listener.invoke(ResultAPI(-8, ResultAPI.Code.AuthV4InvalidServerResponse, it), null)
                        }
                    }
                }
            }
        }
    }
}
