package com.galvivo.authv4

import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import java.util.ArrayList

/**
 * Maintenance notice listener used during Custom sign-in flow.
 *
 * Behaviors:
 * - Resets the in-memory account.
 * - Completes sign-in with the returned result.
 */
class CustomSignInMaintenanceListener(
    private val playerInfo: AuthV4.PlayerInfo?,
    private val fApiName: String,
    private val listener: AuthV4.AuthV4SignInListener
) :
    AuthV4.AuthV4MaintenanceListener {
    override fun onAuthV4Maintenance(
        result: ResultAPI,
        maintenanceInfo: ArrayList<AuthV4.AuthV4MaintenanceInfo>?
    ) {
        // The account is reset before onSignInFinish, whatever the result; maintenanceInfo is
        // ignored.
        AuthV4Account.memoryReset()

        AuthV4Impl.onSignInFinish(result, playerInfo, fApiName, listener)
    }
}
