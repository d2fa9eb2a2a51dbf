package com.galvivo.authv4

import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import java.util.ArrayList

/**
 * Maintenance notice listener used during connect flow.
 *
 * Behaviors:
 * - Clears the sign-in progress flag.
 * - Completes connect with the returned result.
 */
class ConnectMaintenanceListener(
    private val conflictPlayerInfo: AuthV4.PlayerInfo?,
    private val fApiName: String,
    private val listener: AuthV4.AuthV4ConnectListener
) :
    AuthV4.AuthV4MaintenanceListener {
    override fun onAuthV4Maintenance(
        result: ResultAPI,
        maintenanceInfo: ArrayList<AuthV4.AuthV4MaintenanceInfo>?
    ) {
        // The flag is cleared before onConnectFinish runs. Only result is forwarded, and
        // maintenanceInfo is unused.
        AuthV4Impl.isInProgressSign = false

        AuthV4Impl.onConnectFinish(result, conflictPlayerInfo, fApiName, listener)
    }
}
