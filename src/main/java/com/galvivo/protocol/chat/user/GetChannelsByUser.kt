/*
 * Lists the chat channels a player belongs to in one game through a GET request, keeping the
 * result as an unparsed JSON array. Both gameIndex and playerId go into the URL at toCoreRequest
 * time. The nested response class extracts "data.channels" only when the core response reports
 * success.
 */
package com.galvivo.protocol.chat.user

import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.UrlManager
import com.galvivo.protocol.chat.ChatResponse
import org.json.JSONArray

class GetChannelsByUser : ProtocolRequest() {
    lateinit var response: GetChannelsByUserResponse
        private set
    var gameIndex: Int = -1
    var playerId: String = "empty"

    override fun toCoreRequest(): Request {
        coreRequest.apply {
            url = UrlManager.HiveChat.user + "/games/" + gameIndex + "/users/" + playerId + "/channels"
            method = Request.MethodType.GET
        }
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = GetChannelsByUserResponse(coreResponse)
    }

    class GetChannelsByUserResponse (coreResponse: Response) : ChatResponse(coreResponse) {
        /**
         * Left null on failure, on a missing or non-array "channels", or on a missing "data"
         * object, because optJSONObject and optJSONArray return null there.
         */
        var channelsJsonArray: JSONArray? = null

        init {
            try {
                if (coreResponse.isSuccess) {
                    contentJSONObject.optJSONObject("data")?.let {
                        channelsJsonArray = it.optJSONArray("channels")
                    }
                }
            } catch (e: Exception) {
                // The error is turned into a warning log and a resultMessage text, so callers must
                // check those rather than expect an exception.
                Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                resultMessage = "[Exception] $e"
            }
        }
    }
}
