package com.galvivo.authv4

import com.galvivo.AuthV4
import com.galvivo.ResultAPI

/**
 * Sign-out listener used during Custom sign-in flow.
 *
 * Behaviors:
 * - Once sign-out finishes, reports the stored sign-in result through onAuthV4SignIn callback.
 */
class CustomSignOutListener(
    private val listener: AuthV4.AuthV4SignInListener,
    private val resultApi: ResultAPI
) :
    AuthV4.AuthV4SignOutListener {
    override fun onAuthV4SignOut(result: ResultAPI) {
        // The sign-out result is ignored. The stored resultApi is reported with null player info.
        listener.onAuthV4SignIn(resultApi, null)
    }
}
