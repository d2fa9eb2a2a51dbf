/*
 * Fetches the users a player has blocked in one game with a GET request and exposes the reply's
 * raw JSON array. toCoreRequest reads gameIndex and playerId into the path. toResponse then builds
 * GetBlockMembersResponse, which parses the array once in its init block.
 */
package com.galvivo.protocol.chat.user

import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.UrlManager
import com.galvivo.protocol.chat.ChatResponse
import org.json.JSONArray

class GetBlockMembers: ProtocolRequest() {
    lateinit var response: GetBlockMembersResponse
        private set
    var gameIndex: Int = -1
    var playerId: String = "empty"

    override fun toCoreRequest(): Request {
        coreRequest.apply {
            url = UrlManager.HiveChat.user + "/games/" + gameIndex + "/users/" + playerId + "/blocks"
            method = Request.MethodType.GET
        }
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = GetBlockMembersResponse(coreResponse)
    }

    class GetBlockMembersResponse (coreResponse: Response) : ChatResponse(coreResponse) {
        /**
         * Stays null when the call failed, when "data" or "blockedUsers" is missing or has another
         * JSON type, or when parsing threw.
         */
        var blockedUsersJsonArray: JSONArray? = null

        init {
            try {
                if (coreResponse.isSuccess) {
                    contentJSONObject.optJSONObject("data")?.let {
                        blockedUsersJsonArray = it.optJSONArray("blockedUsers")
                    }
                }
            } catch (e: Exception) {
                // The exception is logged and copied into resultMessage rather than rethrown, so a
                // parse error does not escape this constructor.
                Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                resultMessage = "[Exception] $e"
            }
        }
    }
}
