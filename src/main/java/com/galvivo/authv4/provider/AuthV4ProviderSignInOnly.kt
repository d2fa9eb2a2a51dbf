package com.galvivo.authv4.provider

import com.galvivo.AuthV4
import com.galvivo.HiveActivity
import com.galvivo.ResultAPI
import com.galvivo.logger.LoggerImpl
import com.galvivo.module.HiveModuleManager
import com.galvivo.module.interfaces.authv4.provider.ProviderAppleSignIn
import com.galvivo.module.interfaces.authv4.provider.ProviderGooglePlayGames

/**
 * A provider that only signs in: logout clears its state, friends are not supported. Its login
 * reports -13 CommonLibraryMissing unless a module that does the sign-in is registered.
 */
internal abstract class AuthV4ProviderSignInOnly(providerType: AuthV4.ProviderType, private val library: String) : AuthV4ProviderAdapter(providerType) {

    override fun isProvisionalKey(): Boolean = true

    override fun login(listener: ProviderLoginListener) {
        LoggerImpl.w(AuthV4.TAG, "[Provider $idpType] login - $library does not exist.")
        listener.onProviderLoginListener(ResultAPI(-13, ResultAPI.Code.CommonLibraryMissing, "$library does not exist."))
    }

    /** A sign-in's answer: a blank token is a cancel, else the token is kept and the provider signed in. */
    protected fun onSignIn(token: String?, message: String?, listener: ProviderLoginListener) {
        val result = if (token.isNullOrBlank()) {
            ResultAPI(-6, ResultAPI.Code.AuthV4ProviderLoginCancel, message)
        } else {
            userToken = token
            isLogIn = true
            ResultAPI()
        }
        toMainThread(result, listener)
    }

    override fun logout(listener: ProviderLogoutListener) {
        myProviderInfo.providerUserId = ""
        userToken = null
        isLogIn = false
        toMainThread(ResultAPI(), listener)
    }

    override fun logout(logoutListener: ProviderLogoutListener, bRemoveProviderAlso: Boolean) {
        logout(logoutListener)
    }

    override fun getFriends(listener: ProviderFriendsListener) {
        val msg = "[Provider $idpType] getFriends() - not supported."
        LoggerImpl.w(AuthV4.TAG, msg)
        mainThreadHandler.post {
            listener.onProviderFriendsListener(ResultAPI(-2, ResultAPI.Code.AuthV4NotSupportedProviderType, msg), null)
        }
    }
}

internal object AuthV4ProviderVk : AuthV4ProviderSignInOnly(AuthV4.ProviderType.VK, "VK")

internal object AuthV4ProviderWeverse : AuthV4ProviderSignInOnly(AuthV4.ProviderType.WEVERSE, "Weverse")

internal object AuthV4ProviderX : AuthV4ProviderSignInOnly(AuthV4.ProviderType.X, "X")

internal object AuthV4ProviderTelegram : AuthV4ProviderSignInOnly(AuthV4.ProviderType.TELEGRAM, "Telegram")

/** The Funtap module (com.galvivo.ProviderFuntap) checks and updates a signed-in user's info; it brings no sign-in. */
internal object AuthV4ProviderFuntap : AuthV4ProviderSignInOnly(AuthV4.ProviderType.FUNTAP, "Funtap sign-in")

/** Google Play Games sign-in through its module; the server auth code it gives is the user token. */
internal object AuthV4ProviderGooglePlayGames : AuthV4ProviderSignInOnly(AuthV4.ProviderType.GOOGLE_PLAY_GAMES, "GooglePlayGames") {
    private val googlePlayGames: ProviderGooglePlayGames? by lazy {
        HiveModuleManager.getHiveModule(ProviderGooglePlayGames::class.java.name) as? ProviderGooglePlayGames
    }

    override fun login(listener: ProviderLoginListener) {
        googlePlayGames?.signIn { code, message -> onSignIn(code, message, listener) } ?: super.login(listener)
    }
}

/** Sign in with Apple through its module (its page in HiveUiActivity); the authorization code is the user token. */
internal object AuthV4ProviderAppleSignIn : AuthV4ProviderSignInOnly(AuthV4.ProviderType.SIGNIN_APPLE, "AppleSignIn") {
    private val appleSignIn: ProviderAppleSignIn? by lazy {
        HiveModuleManager.getHiveModule(ProviderAppleSignIn::class.java.name) as? ProviderAppleSignIn
    }

    override fun login(listener: ProviderLoginListener) {
        appleSignIn?.login(HiveActivity.getRecentActivity()) { code, message -> onSignIn(code, message, listener) } ?: super.login(listener)
    }
}
