/*
 * Serves Google profile, connection state and social scheme requests by choosing between a
 * credential sign-in module and a Play Services Auth module, both looked up lazily from
 * HiveModuleManager. getMyGoogleProfile picks a path from Configuration.useGoogleCredentialSignIn
 * and the login object that AuthV4ProviderGoogle reports. Each path first reuses a current
 * account, then tries silent and interactive sign-in, and ends either in handleProfile or in a
 * failure ResultAPI. Results reach callers only through listener callbacks, so the scheme handlers
 * build their JSON inside those callbacks. The credential path saves its outcome with
 * AuthV4ProviderGoogle.saveLoginSuccessType, and hasTriedSilentSignIn keeps the silent credential
 * attempt to the first call in the process.
 */
package com.galvivo.socialv4.provider

import com.galvivo.ResultAPI
import com.galvivo.SocialV4
import com.galvivo.authv4.provider.AuthV4ProviderGoogle
import com.galvivo.core.Configuration
import com.galvivo.logger.LoggerImpl
import com.galvivo.module.GoogleSignInModule
import com.galvivo.module.HiveModuleManager
import com.galvivo.module.interfaces.authv4.provider.ProviderGoogleCredentialSignIn
import com.galvivo.module.interfaces.authv4.provider.ProviderGoogleSignIn
import org.json.JSONArray
import org.json.JSONObject

/**
 * As a singleton object, hasTriedSilentSignIn and the lazily resolved modules are kept across
 * every call for the life of the process.
 */
internal object SocialV4ProviderGoogle : SocialV4ProviderAdapter(providerType = SocialV4.ProviderType.GOOGLE) {


    //----------------------------------------------------------
    // Override.
    //----------------------------------------------------------

    override fun getMyGoogleProfile(listener: SocialV4GoogleProfileListener): Int {
        // With credential sign-in enabled, the path follows the type of login object
        // AuthV4ProviderGoogle holds; otherwise Play Services Auth is tried with silent sign-in
        // first.
        if (Configuration.useGoogleCredentialSignIn) {
            val loginSuccessObject = AuthV4ProviderGoogle.getLoginSuccessObject()
            if (loginSuccessObject == null) {
                // Without a login object no sign-in is attempted, and the listener at once gets a
                // cancel-connect failure with an empty profile list.
                listener.onProfile(ResultAPI(-6, ResultAPI.Code.SocialGoogleCancelConnect,
                    "Google Sign-In is not available"
                ), arrayListOf())
            } else {
                when (loginSuccessObject) {
                    is ProviderGoogleCredentialSignIn -> {
                        // Credential API 를 사용하는 경우, CredentialSignIn silentSignIn 로그인 시도.
                        getMyGoogleProfileWithGoogleCredential(listener)
                    }
                    is ProviderGoogleSignIn -> {
                        // PlayServices Auth 를 사용하는 경우, GoogleSignIn getCurrentAccount 를 시도.
                        getMyGoogleProfileWithPlayServicesAuth(useSilentSignIn = false, listener)
                    }
                }
            }
        } else {
            // Silent sign-in comes first here, so the interactive prompt is reached only after
            // both the current-account check and the silent attempt fail.
            getMyGoogleProfileWithPlayServicesAuth(true, listener)
        }
        // The profile arrives asynchronously through listener, so every path returns the same
        // fixed -9, including the immediate failure above.
        return -9
    }

    /**
     * Friends are not fetched separately; the listener receives the same single-entry list of the
     * signed-in user that getMyGoogleProfile produces.
     */
    override fun getGoogleFriends(listener: SocialV4GoogleProfileListener): Int {
        return getMyGoogleProfile(listener)
    }

    override fun disconnect() {
        // Sign-out goes to whichever login object AuthV4ProviderGoogle currently holds; with none,
        // nothing runs, and the outcome is only logged.
        AuthV4ProviderGoogle.getLoginSuccessObject()?.signOut { isSuccess, msg ->
            LoggerImpl.d("SocialV4ProviderGoogle disconnect: $isSuccess(${msg})")
        }
    }

    override fun isAuthorized(listener: SocialV4RequestListener): Int {
        // If any put throws, runCatching sends an empty JSON object instead, and in both cases the
        // listener gets a default ResultAPI.
        runCatching {
            JSONObject().apply {
                put("is_authorized", if (isConnected()) 1 else 0)
                put("service", getServiceName())
                put("type", "social/is_authorized")
                put("error_code", 0)
            }
        }.getOrElse { JSONObject() }.also { jsonObject ->
            listener.onComplete(ResultAPI(), jsonObject.toString())
        }
        return 0
    }

    override fun requestSocialConnect(listener: SocialV4RequestListener): Int {
        // Connecting runs the full profile flow, which may show a sign-in prompt; only the
        // ResultAPI is forwarded, with an empty string as payload, and the profile list is
        // dropped.
        return getMyGoogleProfile(object : SocialV4GoogleProfileListener {
            override fun onProfile(result: ResultAPI, profileList: ArrayList<SocialV4GoogleProfile>) {
                listener.onComplete(result, "")
            }
        })
    }

    override fun getServiceName(): String {
        return "googleplus"
    }

    override fun isConnected(): Boolean {
        // A missing login object or one without a current account both count as not connected.
        return AuthV4ProviderGoogle.getLoginSuccessObject()?.currentAccount != null
    }

    override fun handleSocialIsAuthorizedScheme(listener: SocialSchemeListener) {
        JSONObject().run {
            // Unlike isAuthorized, a failing put here is only logged, and the partly filled object
            // is still sent.
            try {
                put("service", getServiceName())
                put("type", "social/is_authorized")
                put("error_code", 0)
                put("is_authorized", if (isConnected()) 1 else 0)
            } catch (e : Exception) {
                LoggerImpl.w("handleSocialIsAuthorizedScheme e:${e.message}")
            }
            listener.onResult(this)
        }
    }

    override fun handleSocialRequestFriendsScheme(listener: SocialSchemeListener) {
        JSONObject().run {
            try {
                put("service", getServiceName())
                put("type", "social/request_friends")
                // This provider always answers the friends scheme with an empty list.
                put("friends", JSONArray())
            } catch (e : Exception) {
                LoggerImpl.w("handleSocialRequestFriendsScheme e:${e.message}")
            }

            listener.onResult(this)
        }
    }

    override fun handleSocialRequestUserProfileScheme(listener: SocialSchemeListener) {
        // The profile flow runs first so that a sign-in can set the current account before
        // getUserDataFromGoogleSignInApi reads it.
        getMyGoogleProfile(object : SocialV4GoogleProfileListener {
            override fun onProfile(result: ResultAPI, profileList: ArrayList<SocialV4GoogleProfile>) {
                // The profile result is ignored. The JSON is rebuilt from
                // AuthV4ProviderGoogle.getLoginSuccessObject(), not from profileList, and carries error
                // 2003 when that has no account.
                listener.onResult(getUserDataFromGoogleSignInApi())
            }
        })
    }

    override fun handleSocialRequestUserTokenScheme(listener: SocialSchemeListener) {
        getMyGoogleProfile(object : SocialV4GoogleProfileListener {
            override fun onProfile(result: ResultAPI, profileList: ArrayList<SocialV4GoogleProfile>) {
                JSONObject().run {
                    try {
                        put("service", getServiceName())
                        put("type", "social/request_user_token")
                        // handleProfile fills userToken from the account's openIdToken; on a
                        // failed profile request the list is empty and an empty token is sent.
                        put("token", profileList.firstOrNull()?.userToken ?: "")
                    } catch (e: Exception) {
                        LoggerImpl.w("handleSocialRequestUserTokenScheme e:${e.message}")
                    }
                    listener.onResult(this)
                }
            }
        })
    }

    override fun handleSocialLogoutScheme(listener: SocialSchemeListener) {
        JSONObject().run {
            try {
                put("service", getServiceName())
                put("type", "social/logout")
                put("error_code", 0)
                if (isConnected()) {
                    // disconnect only starts an asynchronous sign-out, so result 1 means sign-out
                    // was requested, not that it finished before the listener runs.
                    disconnect()
                    put("result", 1)
                } else {
                    put("result", 0)
                }
            } catch (e: Exception) {
                LoggerImpl.w("handleSocialLogoutScheme e:${e.message}")
            }
            listener.onResult(this)
        }
    }

    override fun resetGoogleLoginType() {
        AuthV4ProviderGoogle.removeLoginSuccessType()
    }
    //------------------------------------------------------------------------
    private var hasTriedSilentSignIn = false

    /**
     * GoogleCredential signIn 객체.
     */
    private val googleCredentialSignIn : ProviderGoogleCredentialSignIn? by lazy {
        // Resolved on first use and then kept; as? yields null when the module is absent or of
        // another type, and the safe calls below then skip their work.
        HiveModuleManager.getHiveModule(ProviderGoogleCredentialSignIn::class.java.name) as? ProviderGoogleCredentialSignIn
    }

    /**
     * GoogleSignIn PlayServices Auth 객체.
     */
    private val googleSignIn : ProviderGoogleSignIn? by lazy {
        // Same lazy lookup and null rule, applied to the Play Services Auth module.
        HiveModuleManager.getHiveModule(ProviderGoogleSignIn::class.java.name) as? ProviderGoogleSignIn
    }

    /**
     * Credential API 를 사용하는 경우, CredentialSignIn 로그인 시도.
     *
     * - (0) Hive 내부 currentAccount 가 이미 존재하는 경우, 굳이 silentSignIn 을 시도하지는 않는다.
     *       (TODO : currentAccount 가 axsToken, idToken 을 프로퍼티로 가지는 경우, token 만료유무 체크가 필요)
     * - (1) 처음에는 CredentialSignIn silentSignIn, 이후에는 signIn 로그인 시도 한다.
     * - (2) credential 로그인에 실패한 경우, PlayServices Auth signIn 으로 로그인을 시도한다.
     */
    private fun getMyGoogleProfileWithGoogleCredential(listener: SocialV4GoogleProfileListener) {
        // (0)
        googleCredentialSignIn?.currentAccount?.also {
            // The existing account is used as is and credential is saved as the login type; return
            // leaves the whole method, not just the lambda, because also is inline.
            LoggerImpl.d("[SocialV4ProviderGoogle] getMyGoogleProfileWithGoogleCredential, getCurrentAccount exist.")
            AuthV4ProviderGoogle.saveLoginSuccessType(true)
            handleProfile(listener, it)
            return
        }

        // After the first call in the process, credential sign-in is always interactive; the flag
        // is set before the silent attempt starts, so a second call made before its callback also
        // takes this branch.
        if (hasTriedSilentSignIn) {
            googleCredentialSignIn?.signIn { isSucceed, msg, account ->
                if (isSucceed && account != null) {
                    LoggerImpl.d("[SocialV4ProviderGoogle] credential signIn Success.")
                    AuthV4ProviderGoogle.saveLoginSuccessType(true)
                    handleProfile(listener, account)
                } else {
                    // (2)
                    LoggerImpl.w("[SocialV4ProviderGoogle] credential signIn failed. : ${msg}")
                    // On failure the saved login type switches away from credential, and
                    // interactive Play Services sign-in runs without its silent step.
                    AuthV4ProviderGoogle.saveLoginSuccessType(false)
                    getMyGoogleProfileWithPlayServicesAuth(false, listener)
                }
            }
        } else {
            // (1)
            hasTriedSilentSignIn = true
            googleCredentialSignIn?.silentSignIn { isSucceed, msg, account ->
                if (isSucceed && account != null) {

                    LoggerImpl.d("[SocialV4ProviderGoogle] credential silentSignIn Success.")
                    AuthV4ProviderGoogle.saveLoginSuccessType(true)
                    handleProfile(listener, account)
                } else {
                    // (2)
                    LoggerImpl.w("[SocialV4ProviderGoogle] credential silentSignIn failed. : ${msg}\n Try signIn.")
                    AuthV4ProviderGoogle.saveLoginSuccessType(false)
                    getMyGoogleProfileWithPlayServicesAuth(false, listener)
                }
            }
        }

    }

    /**
     * PlayServices Auth 를 사용하는 경우, GoogleSignIn getCurrentAccount 를 시도.
     *
     * - (0) 기본 GoogleSignIn getCurrentAccount 를 바로 시도.
     * - (1) 실패시 silentSignIn() 시도.
     * - (2) 실패시 signIn() 시도.
     *
     * @param useSilentSignIn silent 로그인 시도 유무.
     */
    private fun getMyGoogleProfileWithPlayServicesAuth(
        useSilentSignIn: Boolean,
        listener: SocialV4GoogleProfileListener) {
        // An existing Play Services account returns from the method at once, so no sign-in runs.
        googleSignIn?.currentAccount?.also {
            // (0)
            LoggerImpl.d("[SocialV4ProviderGoogle] getMyGoogleProfileWithPlayServicesAuth, getCurrentAccount exist.")
            handleProfile(listener, it)
            return
        }

        if (useSilentSignIn) {
            // (1)
            googleSignIn?.silentSignIn { isSucceed, msg, account ->
                if (isSucceed && account != null) {
                    LoggerImpl.d("[SocialV4ProviderGoogle] googleSilentSignIn signIn Success.")
                    handleProfile(listener, account)
                } else {
                    LoggerImpl.d("[SocialV4ProviderGoogle] googleSilentSignIn signIn failed.")
                    // After a failed silent attempt the method calls itself once with
                    // useSilentSignIn false, which checks the current account again and then
                    // prompts; it can't loop because that flag stays false.
                    getMyGoogleProfileWithPlayServicesAuth(false, listener)
                }
            }
        } else {
            // (2)
            googleSignIn?.signIn { isSucceed, msg, account ->
                if (isSucceed && account != null) {
                    LoggerImpl.d("[SocialV4ProviderGoogle] googleSignIn signIn Success.")
                    handleProfile(listener, account)
                } else {
                    LoggerImpl.w("[SocialV4ProviderGoogle] googleSignIn signIn failed. : $msg")
                    // Only a failed interactive attempt reports to the listener, with the module's
                    // message and an empty list.
                    listener.onProfile(
                        ResultAPI(-8, ResultAPI.Code.SocialGoogleResponseFailConnect,
                            msg
                        ), arrayListOf())
                }
            }
        }
    }

    //------------------------------------------------------------------------

    /**
     * 현재 로그인된 Google 계정 정보를 JSON 으로 만든다. 계정이 없으면 에러 정보를 담는다.
     */
    internal fun getUserDataFromGoogleSignInApi(): JSONObject {
        return JSONObject().also { jsonObject ->
            val currentAccount = AuthV4ProviderGoogle.getLoginSuccessObject()?.currentAccount
            if (currentAccount != null) {
                // The success JSON carries only account fields, with no service, type or
                // error_code; if a put throws, it is logged and the fields already added stay.
                runCatching {
                    jsonObject.put("uid", currentAccount.openId)
                    jsonObject.put("email", currentAccount.email)
                    jsonObject.put("screen_name", currentAccount.displayName)
                    jsonObject.put("picture", currentAccount.photoUrl)
                }.onFailure { e ->
                    LoggerImpl.w("getUserDataFromGoogleSignInApi e:${e.message}")
                }
            } else {
                runCatching {
                    // Only this no-account branch adds service, type and the fixed 2003 error code
                    // with its message.
                    jsonObject.put("service", getServiceName())
                    jsonObject.put("type", "social/request_user_profile")
                    jsonObject.put("error_code", 2003)
                    jsonObject.put("error_msg", "Can not get current Person.")
                }.onFailure { e ->
                    LoggerImpl.w("getUserDataFromGoogleSignInApi e:${e.message}")
                }
            }
        }
    }

    //---------------------------------------------------------------------------
    private fun handleProfile(listener: SocialV4GoogleProfileListener, account: GoogleSignInModule.GoogleAccount?) {
        // Callers pass only non-null accounts; a null one returns with no callback.
        if (account == null) return

        LoggerImpl.d("[SocialV4ProviderGoogle] handleProfile")

        // Builds a one-element list that holds the signed-in user, turns null account fields into
        // empty strings, and reports it with a default ResultAPI.
        ResultAPI().also { result ->
            arrayListOf<SocialV4GoogleProfile>().also { friendList ->
                SocialV4GoogleProfile().also { profile ->
                    profile.userId          = account.openId ?: ""
                    profile.userToken       = account.openIdToken ?: ""
                    profile.email           = account.email ?: ""
                    profile.displayName     = account.displayName ?: ""
                    profile.profileImageUrl = account.photoUrl ?: ""

                    friendList.add(profile)
                }
                listener.onProfile(result, friendList)
            }
        }
    }

}
