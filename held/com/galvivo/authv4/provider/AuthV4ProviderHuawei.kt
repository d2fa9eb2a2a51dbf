/*
 * Implements Huawei ID sign-in for the AuthV4 provider layer as a singleton adapter. login first
 * tries a silent sign-in through a lazily created AccountAuthService. If that fails with an
 * ApiException, it launches the interactive sign-in activity, whose result comes back through
 * onResult. Both routes end in processLoginSuccess, which stores the account, token and union id,
 * marks the provider logged in, and answers the saved listener before clearing it. logout and
 * getProfile reuse the same service, and getProfile reads name and avatar from the account kept by
 * the last successful login.
 */
package com.galvivo.authv4.provider

import android.content.Intent
import android.content.pm.PackageManager

import com.galvivo.AuthV4
import com.galvivo.HiveActivity
import com.galvivo.ResultAPI
import com.galvivo.logger.LoggerImpl
import com.huawei.hms.common.ApiException
import com.huawei.hms.support.account.AccountAuthManager
import com.huawei.hms.support.account.request.AccountAuthParams
import com.huawei.hms.support.account.request.AccountAuthParamsHelper
import com.huawei.hms.support.account.result.AuthAccount
import com.huawei.hms.support.account.service.AccountAuthService

object AuthV4ProviderHuawei : AuthV4ProviderAdapter(AuthV4.ProviderType.HUAWEI) {

    /**
     * Built on first use by getIsHuaweiInitialized and then reused. It stays null if creation
     * threw, so the next call tries again.
     */
    private var mAuthService: AccountAuthService? = null
    private var isHuaweiInitialized = false

    /**
     * Lazy, so createRequestCode runs once and the same value is used both to launch the sign-in
     * intent and to match its result in onResult.
     */
    private val REQUEST_CODE by lazy { createRequestCode() }
    /**
     * Holds the login caller across the asynchronous silent or interactive sign-in. The paths that
     * answer it set it back to null afterwards.
     */
    private var providerLoginListener: ProviderLoginListener? = null
    /**
     * Last signed-in account. getProfile reads display name and avatar from it, so before any
     * login both come out as empty strings.
     */
    private var huaweiAccount: AuthAccount? = null

    override fun isProvisionalKey(): Boolean = true

    /**
     * Returns true when the service already exists or was just created. Returns false only when
     * getService throws, after logging the exception.
     */
    private fun getIsHuaweiInitialized(): Boolean {
        if (mAuthService == null)
            try {
                mAuthService = AccountAuthManager.getService(HiveActivity.recentActivity, getIdParams())
            } catch (e: Exception) {
                LoggerImpl.e(TAG, "[Provider Huawei] isHuaweiInitialized exception : $e")
                return false
            }
        return true
    }

    /**
     * Asks for id, access token, profile and carrier id. The email scope is added only when
     * idpGetEmailState is set.
     */
    private fun getIdParams(): AccountAuthParams {
        val helper: AccountAuthParamsHelper = AccountAuthParamsHelper(AccountAuthParams.DEFAULT_AUTH_REQUEST_PARAM)
            .setId()
            .setAccessToken()
            .setProfile()
            .setCarrierId()
        if (idpGetEmailState) helper.setEmail()
        return helper.createParams()
    }

    override fun login(listener: ProviderLoginListener) {
        LoggerImpl.d(TAG, "[Provider Huawei] login")

        if (!isProvisionalKey()) {
            toMainThread(ResultAPI(ResultAPI.INVALID_PARAM, ResultAPI.Code.AuthV4ProviderMissingKey, "Provisional key does not exist"), listener)
            return
        }

        if (!getIsHuaweiInitialized()) {
            toMainThread(ResultAPI(ResultAPI.NEED_INITIALIZE, ResultAPI.Code.AuthV4HuaweiNotInitialized, "Need initialize"), listener)
            return
        }
        // Stored only after both checks pass, so early failures are answered directly and do not
        // replace a pending listener.
        providerLoginListener = listener

        // The service is non-null here because getIsHuaweiInitialized has just returned true.
        mAuthService?.silentSignIn()
            ?.addOnSuccessListener { huaweiAccount ->
                LoggerImpl.d(TAG, "[Provider Huawei] silentSignInByHwId : isSuccess")
                processLoginSuccess(huaweiAccount)
            }
            ?.addOnFailureListener { e ->
                // Silent sign-in failed: fall back to the interactive sign-in screen
                if (e is ApiException) {
                    LoggerImpl.d(TAG, "[Provider Huawei] silentSignInByHwId : fail ${e.statusCode}")

                    val signInIntent = mAuthService!!.signInIntent
                    signInIntent.putExtra("intent.extra.isfullscreen", true)
                    // The outcome of this activity is delivered to onResult under the same
                    // REQUEST_CODE.
                    HiveActivity.recentActivity.startActivityForResult(signInIntent, REQUEST_CODE)
                }
            }
    }

    /**
     * bRemoveProviderAlso is ignored; both overloads behave the same.
     */
    override fun logout(logoutListener: ProviderLogoutListener, bRemoveProviderAlso: Boolean) {
        logout(logoutListener)
    }

    override fun logout(listener: ProviderLogoutListener) {
        LoggerImpl.d(TAG, "[Provider Huawei] logout")

        if (!isProvisionalKey()) {
            val result = ResultAPI(ResultAPI.INVALID_PARAM, ResultAPI.Code.AuthV4ProviderMissingKey, "Provisional key does not exist")
            mainThreadHandler.post { listener.onProviderLogoutListener(result) }
            return
        }

        if (!getIsHuaweiInitialized()) {
            mainThreadHandler.post { listener.onProviderLogoutListener(ResultAPI(ResultAPI.NEED_INITIALIZE, ResultAPI.Code.AuthV4HuaweiNotInitialized, "Need initialize")) }
            return
        }


        // Local state is cleared and success is reported right after signOut is requested, without
        // waiting for its task. The sign-out outcome is only logged.
        Thread {
            mAuthService?.signOut()
                ?.addOnSuccessListener {
                    LoggerImpl.d(TAG, "[Provider Huawei] logout success")
                }
                ?.addOnFailureListener {
                    LoggerImpl.d(TAG, "[Provider Huawei] logout fail")
                }

            userToken = ""
            myProviderInfo.providerUserId = ""
            setLogIn(false)

            toMainThread(ResultAPI(), listener)
        }.start()
    }

    override fun getProfile() {
        getProfile(null)
    }

    /**
     * When the service cannot be created, the listener is called directly on the current thread
     * with NEED_INITIALIZE. Otherwise userName and userProfileImage are filled before the base
     * class handles the listener.
     */
    override fun getProfile(listener: ProviderGetProfileListener?) {
        LoggerImpl.d(TAG, "[Provider Huawei] getProfile")
        if (!getIsHuaweiInitialized()) {
            listener?.onProviderGetProfileListener(ResultAPI(ResultAPI.NEED_INITIALIZE, ResultAPI.Code.AuthV4HuaweiNotInitialized, ""))
        } else {
            userName = huaweiAccount?.displayName ?: ""
            userProfileImage = huaweiAccount?.avatarUriString ?: ""
            LoggerImpl.d(TAG, "[Provider Huawei] getProfile userName : $userName, userProfileImage : $userProfileImage")
            super.getProfile(listener)
        }
    }


    override fun onResult(requestCode: Int, responseCode: Int, intent: Intent?) {
        LoggerImpl.d(TAG, "[Provider Huawei] Login : onResult requestCode= $requestCode, responseCode= $responseCode, intent=$intent")

        // Any other request code skips straight to super.onResult.
        if (requestCode == REQUEST_CODE) {
            val authAccountTask = AccountAuthManager.parseAuthResultFromIntent(intent)
            if (authAccountTask.isSuccessful) {
                processLoginSuccess(authAccountTask.result)
                LoggerImpl.d(TAG, "[Provider Huawei] Login : onResult isSuccess")
            } else {
                val huaweiApiException: ApiException = authAccountTask.exception as ApiException
                LoggerImpl.d(TAG, "[Provider Huawei] Login : onResult sign in falied : ${huaweiApiException.statusCode}")

                val statusCode = (authAccountTask.exception as ApiException).statusCode
                // Example: status 2012 becomes CANCELED with AuthV4HuaweiLoginCancel. An unlisted
                // status such as 1 becomes RESPONSE_FAIL with the message "(1)".
                val resultAPI = when (statusCode) {
                    2003 -> ResultAPI(ResultAPI.INVALID_PARAM, ResultAPI.Code.AuthV4HuaweiInvalidParam, "")
                    2005 -> ResultAPI(ResultAPI.NETWORK, ResultAPI.Code.AuthV4HuaweiNetworkError, "")
                    2012 -> ResultAPI(ResultAPI.CANCELED, ResultAPI.Code.AuthV4HuaweiLoginCancel, "")
                    2013 -> ResultAPI(ResultAPI.IN_PROGRESS, ResultAPI.Code.AuthV4HuaweiInProgress, "")
                    else -> ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.AuthV4HuaweiResponseError, "($statusCode)")
                }

                toMainThread(resultAPI, providerLoginListener)
                providerLoginListener = null
            }
        }
        // Runs for every request code, after the Huawei result has been handled.
        super.onResult(requestCode, responseCode, intent)
    }

    private fun processLoginSuccess(authAccount: AuthAccount) {
        huaweiAccount = authAccount
        userToken = authAccount.accessToken
        // The Huawei union id becomes the provider user id, and the access token becomes
        // userToken.
        myProviderInfo.providerUserId = authAccount.unionId
        setLogIn(true)

        LoggerImpl.d(TAG, "[Provider Huawei] processLoginSuccess : unionid :" + authAccount.unionId)

        // Answers whichever listener login stored, then clears it, so a repeated result reaches no
        // one.
        toMainThread(ResultAPI(), providerLoginListener)
        providerLoginListener = null
    }

    override fun getFriends(listener: ProviderFriendsListener) {
        LoggerImpl.w(TAG, "[getFriends] Huawei is not supported provider.")
        // Always answers NOT_SUPPORTED with a null friend list, posted to the main thread.
        mainThreadHandler.post { listener.onProviderFriendsListener(ResultAPI(ResultAPI.NOT_SUPPORTED, ResultAPI.Code.AuthV4ProviderNotSupportGetFriends, "[getFriends] Huawei is not supported provider."), null) }
    }

    /**
     * Prefers the version string from the app's manifest meta-data. If that is missing, empty, or
     * reading it throws, the method instead reports whether the Huawei account classes can be
     * loaded.
     */
    override fun getAuthSDKVersion(): String {
        try {
            val appInfo = HiveActivity.recentActivity.packageManager.getApplicationInfo(HiveActivity.recentActivity.packageName, PackageManager.GET_META_DATA)
            val version = appInfo.metaData.getString("com.huawei.hms.client.service.name:hwid")
            if (!version.isNullOrEmpty())
                return version
        } catch (e: Throwable) {
        }

        return try {
            Class.forName("com.huawei.hms.support.account.AccountAuthManager")
            "imported"
        } catch (e: Throwable) {
            "not imported"
        }
    }
}
