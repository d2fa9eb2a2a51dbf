/*
 * Decides during sign-in finish whether to call the agreement-determine-base-player provisioning
 * endpoint, based on a configuration flag. The caller gets the network result pair, or null when
 * the call is skipped.
 */
package com.galvivo.authv4

import com.galvivo.AuthV4
import com.galvivo.AuthV4.PlayerInfo
import com.galvivo.ResultAPI
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.logger.LoggerImpl
import com.galvivo.protocol.provision.AgreementDetermineBasePlayer

internal class AgreementDetermineBasePlayerFlow(private val playerInfo: PlayerInfo) {

    suspend fun execute(): Pair<ResultAPI, AgreementDetermineBasePlayer>? {
        return if (!ConfigurationImpl.isAgreementDetermineBaseAccount) {
            LoggerImpl.i(
                AuthV4.TAG,
                "[onSignInFinish. Skip, /provision/agreement-determine-base-player 통신]"
            )
            // Null means no request was sent, which the caller can tell apart from a request that
            // failed.
            null
        } else {
            LoggerImpl.i(
                AuthV4.TAG,
                "[onSignInFinish. /provision/agreement-determine-base-player 통신]"
            )
            AuthV4Network.Provision.agreementDetermineBasePlayer(playerInfo)
        }
    }
}
