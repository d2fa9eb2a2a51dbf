/*
 * Handles the profile lookup that follows an account connect. If the lookup succeeds and its first
 * profile matches the local player, that player's name and image are copied and persisted. The
 * stored connect result and conflict player then go to the listener on the main looper handler.
 */
package com.galvivo.authv4

import com.galvivo.AuthV4
import com.galvivo.AuthV4.AuthV4ConnectListener
import com.galvivo.AuthV4.AuthV4GetProfileListener
import com.galvivo.AuthV4.PlayerInfo
import com.galvivo.AuthV4.ProfileInfo
import com.galvivo.ResultAPI
import com.galvivo.logger.LoggerImpl

class OnConnectFinishProfileListener(
    private val localPlayerInfo: PlayerInfo,
    private val apiName: String,
    private val connectResult: ResultAPI,
    private val listener: AuthV4ConnectListener?,
    private val conflictPlayer: PlayerInfo?
) : AuthV4GetProfileListener {

    override fun onAuthV4GetProfile(result: ResultAPI, profileInfoList: ArrayList<ProfileInfo>?) {
        if (result.isSuccess && profileInfoList != null) {
            // Only index 0 is read, so a non-null list is expected to hold at least one profile.
            profileInfoList[0].let { profileInfo ->
                if (localPlayerInfo.playerId == profileInfo.playerId) {
                    localPlayerInfo.playerName = profileInfo.playerName
                    localPlayerInfo.playerImageUrl = profileInfo.playerImageUrl
                    AuthV4Account.writePlayerInfo(localPlayerInfo)
                }
            }
        }

        // Runs whether or not the profile lookup succeeded, and reports the connect result
        // captured at construction rather than the profile result.
        AuthV4Impl.mainLooperHandler.post {
            LoggerImpl.apiCallbackLog(AuthV4.TAG, apiName, connectResult.toString())
            listener?.onAuthV4Connect(connectResult, conflictPlayer)
        }
    }
}
