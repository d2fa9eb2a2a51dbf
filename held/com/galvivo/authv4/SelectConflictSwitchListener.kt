package com.galvivo.authv4

import com.galvivo.ResultAPI
import com.galvivo.authv4.provider.AuthV4ProviderAdapter

/**
 * Provider logout listener used during Social conflict switch flow.
 *
 * Behaviors:
 * - The logout result is ignored.
 */
class SelectConflictSwitchListener :
    AuthV4ProviderAdapter.ProviderLogoutListener {
    /**
     * The result, success or failure, is never inspected.
     */
    override fun onProviderLogoutListener(result: ResultAPI) {
        // nothing to do after the provider logout
    }
}
