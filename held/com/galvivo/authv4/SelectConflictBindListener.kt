package com.galvivo.authv4

import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import java.util.ArrayList

/**
 * Maintenance notice listener used during Social conflict sign-in flow.
 *
 * Behaviors:
 * - Completes sign-in with the returned result and no player info.
 */
class SelectConflictBindListener(
    private val fApiName: String,
    private val listener: AuthV4.AuthV4SignInListener
) :
    AuthV4.AuthV4MaintenanceListener {
    override fun onAuthV4Maintenance(
        result: ResultAPI,
        maintenanceInfo: ArrayList<AuthV4.AuthV4MaintenanceInfo>?
    ) {
        // Player info is always null here and maintenanceInfo is unused. No progress flag or
        // account reset happens.
        AuthV4Impl.onSignInFinish(result, null, fApiName, listener)

    }
}
