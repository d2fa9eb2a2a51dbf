/*
 * Completes the profile lookup step of sign-in. If the lookup succeeds and the first profile
 * matches the player, the name and image are refreshed and persisted. The waiting coroutine is
 * then resumed with null.
 */
package com.galvivo.authv4

import com.galvivo.AuthV4.AuthV4GetProfileListener
import com.galvivo.AuthV4.PlayerInfo
import com.galvivo.AuthV4.ProfileInfo
import com.galvivo.ResultAPI
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

class SignInFinishProfileListener(
    private val playerInfo: PlayerInfo,
    private val cont: CancellableContinuation<Any?>
) : AuthV4GetProfileListener {

    override fun onAuthV4GetProfile(getProfileResult: ResultAPI, profileInfoList: ArrayList<ProfileInfo>?) {
        if (getProfileResult.isSuccess && profileInfoList != null) {
            // Only index 0 is read, so a non-null list is expected to be non-empty.
            profileInfoList[0].let { profileInfo ->
                if (playerInfo.playerId == profileInfo.playerId) {
                    playerInfo.playerName = profileInfo.playerName
                    playerInfo.playerImageUrl = profileInfo.playerImageUrl
                    AuthV4Account.writePlayerInfo(playerInfo)
                }
            }
        }

        // Resumes whatever the lookup outcome, so a failed profile fetch does not hold up the
        // suspended flow.
        if (cont.isActive) {
            cont.resume(null)
        }
    }
}
