/*
 * Sends the player through the provisioning add-set-info call. On success, it adds the player ID
 * as a key with an empty value to the sent-player JSON and persists it as a property.
 */
package com.galvivo.authv4

import com.galvivo.AuthV4.PlayerInfo
import com.galvivo.base.Property
import org.json.JSONObject

internal class SignInFinishUpdateSentList(
    private val playerInfo: PlayerInfo,
    private val sentPlayerList: JSONObject
) {

    suspend fun execute() {
        AuthV4Network.Provision.addSetInfo(playerInfo).let { resultApi ->
            if (resultApi.isSuccess) {
                // runCatching swallows any failure from the JSON update or the property write, so
                // the sign-in flow is not interrupted.
                runCatching {
                    sentPlayerList.put(playerInfo.playerId.toString(), "")
                    Property.INSTANCE.setValue("authv4.agreement_sent_player_list", sentPlayerList.toString())
                    Property.INSTANCE.writeProperties()
                }
            }
        }
    }
}
