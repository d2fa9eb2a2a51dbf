package com.galvivo.authv4

import com.galvivo.ResultAPI
import com.galvivo.authv4.provider.AuthV4ProviderAdapter
import com.galvivo.logger.LoggerImpl

/**
 * Provider logout listener for blacklist processing.
 *
 * This implementation is intentionally minimal:
 * - When provider logout finishes, log the result.
 *
 * Notes:
 * - No additional follow-up work is performed beyond logging.
 */
class BlacklistLogoutListener : AuthV4ProviderAdapter.ProviderLogoutListener {
    /**
     * The logout result only reaches the log. No state changes and no caller is notified.
     */
    override fun onProviderLogoutListener(result: ResultAPI) {
        LoggerImpl.d("[internalConnect] blacklist error, provider logout result : $result")
    }
}
