/*
 * Signs a user in through a Xiaomi module found at runtime and stores the returned token, user id
 * and nickname in the shared adapter state. login checks for the module, passes the recent
 * activity to it, and turns its callback into a success or a -6 cancel. logout asks the module to
 * sign out when it exists and clears the local state either way, always reporting success. Friend
 * lists get a not-supported result.
 */
package com.galvivo.authv4.provider

import com.galvivo.AuthV4
import com.galvivo.HiveActivity
import com.galvivo.ResultAPI
import com.galvivo.logger.LoggerImpl
import com.galvivo.module.HiveModuleManager
import com.galvivo.module.interfaces.authv4.provider.ProviderXiaomi

/** @hide */
internal object AuthV4ProviderXiaomi : AuthV4ProviderAdapter(AuthV4.ProviderType.XIAOMI) {

    /**
     * Resolved once by class name on first access; the safe cast leaves it null if no matching
     * module is registered, and that null is cached too.
     */
    private val providerXiaomi: ProviderXiaomi? by lazy {
        HiveModuleManager.getHiveModule(ProviderXiaomi::class.java.name) as? ProviderXiaomi
    }

    override fun getFriends(listener: ProviderFriendsListener) {
        LoggerImpl.w(AuthV4.getTAG(), "[AuthV4ProviderXiaomi] GetFriends - not supported provider.")
        mainThreadHandler.post {
            listener.onProviderFriendsListener(
                ResultAPI(
                    -2,
                    ResultAPI.Code.AuthV4NotSupportedProviderType,
                    "[AuthV4ProviderXiaomi] GetFriends - not supported provider."
                ), null
            )
        }
    }

    override fun isProvisionalKey(): Boolean = true

    override fun login(listener: ProviderLoginListener) {
        LoggerImpl.d("[AuthV4ProviderXiaomi] Xiaomi Login")
        // A missing module is reported straight to the listener on the calling thread rather than
        // through toMainThread.
        if (null == providerXiaomi) {
            LoggerImpl.w("[AuthV4ProviderXiaomi] login - Xiaomi does not exist.")
            listener.onProviderLoginListener(
                ResultAPI(
                    -13,
                    ResultAPI.Code.CommonLibraryMissing,
                    "Xiaomi does not exist."
                )
            )
            return
        }

        if (false == isProvisionalKey()) {
            LoggerImpl.w("[AuthV4ProviderXiaomi] login - Provisional key does not exist.")
            listener.onProviderLoginListener(
                ResultAPI(
                    -1,
                    ResultAPI.Code.AuthV4ProviderMissingKey,
                    "Provisional key does not exist"
                )
            )
            return
        }

        // success=false, a blank userId or a blank token each count as a cancel; for example,
        // success=true with an empty token still gives -6 with the module's msg and code.
        providerXiaomi?.login(HiveActivity.getRecentActivity()) { success, code, msg, userId, nickname, token ->
            if (!success || userId.isNullOrBlank() || token.isNullOrBlank()) {
                LoggerImpl.d("[AuthV4ProviderXiaomi] Login failed to receive accessToken.($msg[$code])")
                toMainThread(
                    ResultAPI(-6, ResultAPI.Code.AuthV4ProviderLoginCancel, "$msg($code)"),
                    listener
                )
                // On this path the previously stored token, id, name and login flag are left as
                // they were.
                return@login
            }
            LoggerImpl.d(
                "[AuthV4ProviderXiaomi] Login success." +
                    "\n    userId: $userId" +
                    "\n    nickname: $nickname" + "\n"
            )

            // Token, id and name are stored before isLogIn = true, so login state never shows
            // without the user data.
            userToken = token
            myProviderInfo.providerUserId = userId
            userName = nickname
            isLogIn = true

            toMainThread(ResultAPI(), listener)
        } ?: run {
            listener.onProviderLoginListener(
                ResultAPI(
                    -13,
                    ResultAPI.Code.CommonLibraryMissing,
                    "ProviderXiaomi does not exist."
                )
            )
        }
    }

    override fun logout(listener: ProviderLogoutListener) {
        LoggerImpl.d(AuthV4.getTAG(), "[AuthV4ProviderXiaomi] Logout")
        // The state is cleared inside the module's callback whatever success it reports, and the
        // listener still gets a plain success; success, msg and code appear only in the log.
        providerXiaomi?.logout(HiveActivity.getRecentActivity()) { success, code, msg ->
            userToken = null
            myProviderInfo.providerUserId = ""
            userName = null
            isLogIn = false

            // The clearing above runs on whichever thread the module calls back on; only the log
            // line and the result are posted through mainThreadHandler.
            mainThreadHandler.post {
                LoggerImpl.d(AuthV4.getTAG(), "[AuthV4ProviderXiaomi] logout $success. $msg($code)")
                toMainThread(ResultAPI(), listener)
            }
        } ?: run {
            // Without the module only the local state is cleared, and the logout succeeds.
            userToken = null
            myProviderInfo.providerUserId = ""
            userName = null
            isLogIn = false
            toMainThread(ResultAPI(), listener)
        }
    }


    /**
     * bRemoveProviderAlso is ignored; this overload just delegates.
     */
    override fun logout(logoutListener: ProviderLogoutListener, bRemoveProviderAlso: Boolean) {
        logout(logoutListener)
    }
}
