/*
 * Runs the final sign-in steps in a fixed order. It notifies the lifecycle with the current
 * account and logs the callback. It then stores the player ID as the offline sign-in finish and
 * enables auto-login, and finally passes the result and player to the listener.
 */
package com.galvivo.authv4

import com.galvivo.AuthV4
import com.galvivo.AuthV4.AuthV4SignInListener
import com.galvivo.AuthV4.PlayerInfo
import com.galvivo.ResultAPI
import com.galvivo.logger.LoggerImpl
import com.galvivo.standalone.HiveLifecycle

internal class SignInFinishNotifier(
    private val apiName: String,
    private val signInResult: ResultAPI,
    private val playerInfo: PlayerInfo,
    private val listener: AuthV4SignInListener?
) {

    fun execute() {
        HiveLifecycle.onSignIn(AuthV4Account.toHiveAccount())
        LoggerImpl.apiCallbackLog(AuthV4.TAG, apiName, signInResult.toString())
        AuthV4Account.writeOfflineSignInFinish(playerInfo.playerId.toString())
        AuthV4Account.writeAutoLoginEnabled()
        listener?.onAuthV4SignIn(signInResult, playerInfo)
    }
}
