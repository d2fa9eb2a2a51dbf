/*
 * Signs a user in through a Steam module found at runtime and keeps the user id, token and login
 * flag in the shared adapter state. login checks that the module exists and refuses a second call
 * while one is pending. It then passes the recent activity to the module and fills or clears that
 * state from the module's callback. logout only clears the state locally, and friends and profile
 * requests get a not-supported result.
 */
package com.galvivo.authv4.provider

import com.galvivo.AuthV4
import com.galvivo.HiveActivity
import com.galvivo.ResultAPI
import com.galvivo.logger.LoggerImpl
import com.galvivo.module.HiveModuleManager
import com.galvivo.module.interfaces.authv4.provider.ProviderSteam

/** @hide */
internal object AuthV4ProviderSteam : AuthV4ProviderAdapter(AuthV4.ProviderType.STEAM) {

    /**
     * Set just before the module call and cleared first thing in its callback, so a login made in
     * between gets -3 AuthV4InProgress.
     */
    private var isLoginProgress: Boolean = false
    /**
     * Looked up by class name on first use and then cached; the safe cast leaves it null when no
     * matching module is registered.
     */
    private val steam: ProviderSteam? by lazy {
        HiveModuleManager.getHiveModule(ProviderSteam::class.java.name) as? ProviderSteam
    }

    override fun isProvisionalKey(): Boolean = true

    override fun login(listener: ProviderLoginListener) {
        LoggerImpl.i("[AuthV4ProviderSteam] Steam Login")
        if (null == steam) {
            LoggerImpl.w("[AuthV4ProviderSteam] login - Steam does not exist.")
            // This failure goes straight to the listener on the calling thread, not through
            // toMainThread like the later results.
            listener.onProviderLoginListener(ResultAPI(-13, ResultAPI.Code.CommonLibraryMissing, "Steam does not exist."))
            return
        }

        if (false == isProvisionalKey()) {
            toMainThread(ResultAPI(-1, ResultAPI.Code.AuthV4ProviderMissingKey, "Provisional key does not exist"), listener)
            return
        }

        if (isLoginProgress) {
            LoggerImpl.w("[AuthV4ProviderSteam] login in progress")
            toMainThread(ResultAPI(-3, ResultAPI.Code.AuthV4InProgress, "[AuthV4ProviderSteam] login in progress"), listener)
            return
        }

        isLoginProgress = true
        steam?.login(HiveActivity.getRecentActivity()) { token, userId ->
            isLoginProgress = false

            // A blank token or blank user id counts as a cancel: the stored id, token and login
            // flag are reset and -6 is reported.
            if(token.isNullOrBlank() || userId.isNullOrBlank()) {
                myProviderInfo.providerUserId = ""
                userToken = null
                isLogIn = false
                toMainThread(ResultAPI(-6, ResultAPI.Code.AuthV4ProviderLoginCancel), listener)
                return@login
            }

            myProviderInfo.providerUserId = userId
            userToken= token
            isLogIn = true
            toMainThread(ResultAPI(), listener)
        } ?: run {
            listener.onProviderLoginListener(ResultAPI(-13, ResultAPI.Code.CommonLibraryMissing, "Steam does not exist."))
        }
    }

    /**
     * bRemoveProviderAlso is not used, so both overloads do the same local clear.
     */
    override fun logout(logoutListener: ProviderLogoutListener, bRemoveProviderAlso: Boolean) {
        logout(logoutListener)
    }

    override fun logout(listener: ProviderLogoutListener) {
        LoggerImpl.i("[AuthV4ProviderSteam] Steam Logout")
        myProviderInfo.providerUserId = ""
        userToken = null
        isLogIn = false
        toMainThread(ResultAPI(), listener)
    }

    override fun getFriends(listener: ProviderFriendsListener) {
        LoggerImpl.w("[AuthV4ProviderSteam] getFriends() - not supported.")
        mainThreadHandler.post {
            listener.onProviderFriendsListener(ResultAPI(-2, ResultAPI.Code.AuthV4NotSupportedProviderType, "[AuthV4ProviderSteam] getFriends() - not supported."), null)
        }
    }

    override fun getProfile(listener: ProviderGetProfileListener?) {
        LoggerImpl.w("[AuthV4ProviderSteam] getProfile() - not supported.")
        mainThreadHandler.post {
            listener?.onProviderGetProfileListener(
                ResultAPI(-2, ResultAPI.Code.AuthV4NotSupportedProviderType, "[AuthV4ProviderSteam] getProfile() - not supported.")
            )
        }
    }
}
