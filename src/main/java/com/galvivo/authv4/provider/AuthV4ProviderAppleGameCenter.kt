/*
 * Adapter for the APPLE type that rejects its operations. Login, the one-argument logout,
 * getFriends and getProfile each log a warning and post a -2 AuthV4NotSupportedProviderType result
 * to the main thread. As a Kotlin object, it enters the shared providerMap on first access, for
 * example through getInstance. isProvisionalKey reports true.
 */
package com.galvivo.authv4.provider

import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.logger.LoggerImpl

object AuthV4ProviderAppleGameCenter: AuthV4ProviderAdapter(AuthV4.ProviderType.APPLE) {
    override fun isProvisionalKey(): Boolean { return true }

    override fun login(listener: ProviderLoginListener) {
        val msg = "[Login] Apple is not supported provider."
        LoggerImpl.w(AuthV4.TAG, msg)
        toMainThread(ResultAPI(-2, ResultAPI.Code.AuthV4NotSupportedProviderType, msg), listener)
    }

    override fun logout(listener: ProviderLogoutListener) {
        val msg = "[Logout] Apple is not supported provider."
        LoggerImpl.w(AuthV4.TAG, msg)
        toMainThread(ResultAPI(-2, ResultAPI.Code.AuthV4NotSupportedProviderType, msg), listener)
    }

    override fun logout(listener: ProviderLogoutListener, bRemoveProviderAlso: Boolean) {

    }

    override fun getFriends(listener: ProviderFriendsListener) {
        val msg = "[getFriends] Apple is not supported provider."
        LoggerImpl.w(AuthV4.TAG, msg)
        mainThreadHandler.post {
            listener.onProviderFriendsListener(
                ResultAPI(-2, ResultAPI.Code.AuthV4NotSupportedProviderType, msg),
                null
            )
        }
    }

    override fun getProfile() { getProfile(null) }
    /**
     * Replaces the base image check, so the outcome is always the rejection. It is posted even
     * when the listener is null, in which case the post has no effect.
     */
    override fun getProfile(listener: ProviderGetProfileListener?) {
        val msg = "[getProfile] Apple is not supported provider."
        LoggerImpl.w(AuthV4.TAG, msg)
        mainThreadHandler.post {
            listener?.onProviderGetProfileListener(
                ResultAPI(-2, ResultAPI.Code.AuthV4NotSupportedProviderType, msg)
            )
        }
    }
}
