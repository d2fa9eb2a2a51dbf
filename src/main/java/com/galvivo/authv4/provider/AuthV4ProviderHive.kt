/*
 * Wraps an optional Hive membership module, loaded lazily from HiveModuleManager, as the HIVE
 * sign-in provider. login passes the recent activity, the current player info and the device id to
 * the module. It marks the provider logged in when the module returns a non-blank id, session and
 * session token. logout clears that state at once and reports success on the main thread. Token,
 * profile name and image come from the module rather than being kept here, and friend lists aren't
 * supported.
 */
package com.galvivo.authv4.provider

import com.galvivo.AuthV4
import com.galvivo.HiveActivity
import com.galvivo.ResultAPI
import com.galvivo.authv4.AuthV4Account
import com.galvivo.authv4.AuthV4Network
import com.galvivo.logger.LoggerImpl
import com.galvivo.module.HiveModuleManager
import com.galvivo.module.interfaces.authv4.provider.ProviderHiveMembership
import com.galvivo.standalone.HiveLifecycle

object AuthV4ProviderHive : AuthV4ProviderAdapter(AuthV4.ProviderType.HIVE) {
    private val hiveMembership: ProviderHiveMembership? by lazy {
        HiveModuleManager.getHiveModule(ProviderHiveMembership::class.java.name) as? ProviderHiveMembership
    }

    // Reads always come from the membership session; writes are only stored.
    override var userToken : String? = null
        get() = hiveMembership?.hiveSession
        set(value) { field = value }

    /**
     * Always answers -2 AuthV4ProviderNotSupportGetFriends with a null list, posted to the main
     * thread handler.
     */
    override fun getFriends(listener: ProviderFriendsListener) {
        val log = "[Provider ${this.idpType}] [getFriends] Hive is not supported provider."
        LoggerImpl.w(log)
        mainThreadHandler.post {
            listener.onProviderFriendsListener(
                ResultAPI(
                    -2,
                    ResultAPI.Code.AuthV4ProviderNotSupportGetFriends,
                    log
                ), null
            )
        }
    }

    /**
     * Null when the membership module is missing.
     */
    fun getMembershipSession(): String? {
        return hiveMembership?.memberSession
    }

    /**
     * The result of the session call reaches the listener as its response converted by
     * AuthV4Network.toResultAPI. A missing module gives -13 CommonLibraryMissing instead.
     */
    fun getMembershipSessionFromPlayerInfo(playerInfo: AuthV4.PlayerInfo, listener: (ResultAPI) -> Unit) {
        hiveMembership?.getSession(playerInfo) { getSession, hiveSession, memberSession ->
            listener.invoke(AuthV4Network.toResultAPI(getSession.response))
        } ?: run {
            listener.invoke(ResultAPI(-13, ResultAPI.Code.CommonLibraryMissing, "HiveMembership does not exist."))
        }
    }

    override fun getProfile() {
        getProfile(null)
    }

    /**
     * Refreshes name and image from the module before the base class handles the listener. Empty
     * strings are used when the module or either value is missing.
     */
    override fun getProfile(listener: ProviderGetProfileListener?) {
        LoggerImpl.i("[Provider ${this.idpType}] getProfile.")
        userProfileImage = hiveMembership?.profileImg ?: ""
        userName = hiveMembership?.profileName ?: ""
        super.getProfile(listener)
    }

    override fun isProvisionalKey(): Boolean {
        // Always true: this provider has no key to check.
        return true
    }

    override fun login(listener: ProviderLoginListener) {
        LoggerImpl.d("[Provider Hive] Login")
        hiveMembership ?: run {
            LoggerImpl.w("[Provider Hive] login - HiveMembership does not exist.")
            listener.onProviderLoginListener(ResultAPI(-13, ResultAPI.Code.CommonLibraryMissing, "HiveMembership does not exist."))
            return
        }

        val did = HiveLifecycle.getDid()
        hiveMembership?.login(HiveActivity.getRecentActivity(), AuthV4Account.playerInfo, did){ hiveId, hiveSession, hiveSessionToken ->
            val result = if (hiveId.isNullOrBlank() || hiveSession.isNullOrBlank() || hiveSessionToken.isNullOrBlank()) {
                ResultAPI(-6, ResultAPI.Code.AuthV4HIVECancel, "Canceled.")
            } else {
                myProviderInfo.providerUserId = hiveId
                isLogIn = true
                ResultAPI()
            }
            toMainThread(result, listener)
        }?: run{
            listener.onProviderLoginListener(ResultAPI(-13, ResultAPI.Code.CommonLibraryMissing, "HiveMembership does not exist."))
        }
    }

    override fun logout(listener: ProviderLogoutListener) {
        LoggerImpl.d("[Provider Hive] logout")
        // State is cleared right after the module's logout call without waiting for a result, and
        // success is always reported from a block posted to the main thread handler.
        hiveMembership?.logout()
        myProviderInfo.providerUserId = ""
        isLogIn = false

        mainThreadHandler.post {
            LoggerImpl.d("[Provider Hive] logout success.")

            toMainThread(
                ResultAPI(),
                listener
            )
        }
    }

    override fun logout(logoutListener: ProviderLogoutListener, bRemoveProviderAlso: Boolean) {
        logout(logoutListener)
    }
}
