package com.galvivo.authv4.provider

import android.content.Intent
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.FacebookSdk
import com.facebook.GraphRequest
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.galvivo.AuthV4
import com.galvivo.HiveActivity
import com.galvivo.ResultAPI
import com.galvivo.core.Configuration
import com.galvivo.logger.LoggerImpl

/**
 * Facebook sign-in over the Facebook SDK's LoginManager, with the game's permissions
 * (Configuration.facebookPermissionList). Facebook's login screen answers the game activity, whose
 * result reaches onResult through the adapter's fan-out and goes on to the CallbackManager. The
 * SDK initializes itself at start; nothing here touches it before the first call.
 */
internal object AuthV4ProviderFacebook : AuthV4ProviderSignInOnly(AuthV4.ProviderType.FACEBOOK, "Facebook") {
    private val callbackManager = CallbackManager.Factory.create()
    private var loginListener: ProviderLoginListener? = null

    private val loginManager: LoginManager by lazy {
        LoginManager.getInstance().apply {
            registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
                override fun onSuccess(result: LoginResult) = onLogin(ResultAPI(), result.accessToken)
                override fun onCancel() = onLogin(ResultAPI(-6, ResultAPI.Code.AuthV4ProviderLoginCancel, "Facebook login canceled by user."))
                override fun onError(error: FacebookException) =
                    onLogin(ResultAPI(-8, ResultAPI.Code.CommonUnknown, "[Provider Facebook] login failed - ${error.message}"))
            })
        }
    }

    /** The app id the SDK read from the manifest. */
    override fun isProvisionalKey(): Boolean = FacebookSdk.isInitialized() && FacebookSdk.getApplicationId().isNotBlank()

    override fun login(listener: ProviderLoginListener) {
        LoggerImpl.i(AuthV4.TAG, "[Provider Facebook] Login")
        if (!isProvisionalKey()) {
            toMainThread(ResultAPI(-1, ResultAPI.Code.AuthV4ProviderMissingKey, "Provisional key does not exist"), listener)
            return
        }
        loginListener = listener
        // A token still active signs in at once; otherwise Facebook's login screen opens.
        val token = AccessToken.getCurrentAccessToken()
        if (token != null && !token.isExpired) {
            onLogin(ResultAPI(), token)
        } else {
            loginManager.logIn(HiveActivity.getRecentActivity(), Configuration.facebookPermissionList)
        }
    }

    private fun onLogin(result: ResultAPI, token: AccessToken? = null) {
        if (token != null) {
            myProviderInfo.providerUserId = token.userId
            myProviderInfo.providerAppId = token.applicationId
            userToken = token.token
            isLogIn = true
        }
        toMainThread(result, loginListener)
        loginListener = null
    }

    override fun onResult(requestCode: Int, resultCode: Int, data: Intent?) {
        callbackManager.onActivityResult(requestCode, resultCode, data)
    }

    override fun logout(listener: ProviderLogoutListener) {
        LoggerImpl.i(AuthV4.TAG, "[Provider Facebook] logout")
        loginManager.logOut()
        super.logout(listener)
    }

    /** The signed-in user's friends who use the game, by their Facebook user ids. */
    override fun getFriends(listener: ProviderFriendsListener) {
        GraphRequest.newMyFriendsRequest(AccessToken.getCurrentAccessToken()) { friends, response ->
            val error = response?.error
            if (error != null || friends == null) {
                listener.onProviderFriendsListener(ResultAPI(-8, ResultAPI.Code.AuthV4ResponseFailGetFriendList, error?.errorMessage), null)
            } else {
                listener.onProviderFriendsListener(ResultAPI(), ArrayList((0 until friends.length()).map { friends.getJSONObject(it).optString("id") }))
            }
        }.executeAsync()
    }
}
