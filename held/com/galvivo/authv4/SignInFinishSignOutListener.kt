/*
 * When sign-out completes, logs the sign-out result. It then reports the sign-in result and player
 * stored at construction, not the sign-out result, to the sign-in listener.
 */
package com.galvivo.authv4

import com.galvivo.AuthV4
import com.galvivo.AuthV4.AuthV4SignInListener
import com.galvivo.AuthV4.AuthV4SignOutListener
import com.galvivo.AuthV4.PlayerInfo
import com.galvivo.ResultAPI
import com.galvivo.logger.LoggerImpl

class SignInFinishSignOutListener(
    private val apiName: String,
    private val listener: AuthV4SignInListener?,
    private val signInResult: ResultAPI,
    private val playerInfo: PlayerInfo
) : AuthV4SignOutListener {

    override fun onAuthV4SignOut(result: ResultAPI) {
        LoggerImpl.apiCallbackLog(AuthV4.TAG, apiName, result.toString())
        listener?.onAuthV4SignIn(signInResult, playerInfo)
    }
}
