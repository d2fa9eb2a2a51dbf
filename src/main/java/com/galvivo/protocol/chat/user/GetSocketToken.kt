/*
 * Requests a chat socket connection token for a player by POSTing a JSON body, then reads
 * gameIndex, socketAddress and token from the reply. The init block calls the put extension with
 * three HiveKeys when the object is created. toCoreRequest later serializes jsonBody and adds
 * playerId to the path, so playerId must be set before that call.
 */
package com.galvivo.protocol.chat.user

import com.galvivo.core.HiveKeys
import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.UrlManager
import com.galvivo.protocol.chat.ChatResponse

class GetSocketToken: ProtocolRequest() {
    lateinit var response: GetSocketTokenResponse
        private set
    var playerId: String = "empty"

    /**
     * Runs at construction, so the body holds these keys before any caller code touches the
     * request.
     */
    init {
        jsonBody.apply {
            put(HiveKeys.KEY_appId)
            put(HiveKeys.KEY_did)
            put(HiveKeys.KEY_hiveSdkToken)
        }
    }

    override fun toCoreRequest(): Request {
        coreRequest.apply {
            url = UrlManager.HiveChat.user + "/users/" + playerId + "/hive-token"
            method = Request.MethodType.POST
            contentType = Request.ContentType.JSON
            body = jsonBody.toString().toByteArray()
        }
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = GetSocketTokenResponse(coreResponse)
    }

    class GetSocketTokenResponse(coreResponse: Response):ChatResponse(coreResponse) {
        /**
         * Keeps its default when the call fails or "data" is absent; optInt also yields 0 for a
         * missing key, so 0 cannot be told apart from an absent value.
         */
        var gameIndex: Int = 0
        var socketAddress = ""
        var token = ""

        init {
            try {
                if (coreResponse.isSuccess) {
                    contentJSONObject.optJSONObject("data")?.let {
                        gameIndex = it.optInt("gameIndex")
                        socketAddress = it.optString("socketAddress")
                        token = it.optString("token")
                    }
                }
            } catch (e: Exception) {
                // Failures are logged and recorded in resultMessage, leaving any fields not yet
                // parsed at their defaults.
                Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                resultMessage = "[Exception] $e"
            }
        }
    }
}
