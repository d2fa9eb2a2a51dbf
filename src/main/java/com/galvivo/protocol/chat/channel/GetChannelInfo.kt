/*
 * Fetches one channel's info and member list with a GET request and exposes both as raw org.json
 * values. toCoreRequest builds the URL from gameIndex and channelId; toResponse first runs the
 * base handling, then parses the reply into response, whose fields stay null unless the call
 * succeeded and the payload holds them.
 */
package com.galvivo.protocol.chat.channel

import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.UrlManager
import com.galvivo.protocol.chat.ChatResponse
import org.json.JSONArray
import org.json.JSONObject

class GetChannelInfo : ProtocolRequest(){

    //parameters
    var gameIndex = -1
    var channelId : String = "empty"

    //response
    class GetChannelInfoResponse(coreResponse: Response) : ChatResponse(coreResponse) {
        var infoJsonObject: JSONObject? = null
        var membersJsonArray: JSONArray? = null

        /**
         * Reads data.info and data.members only on success; a missing or wrongly typed entry
         * leaves its field null, and any exception is logged as a warning and replaces
         * resultMessage with the "[Exception] ..." text.
         */
        init {
            try {
                if  (coreResponse.isSuccess) {
                    val dataJSONObject = contentJSONObject.optJSONObject("data")
                    dataJSONObject?.let {
                        infoJsonObject = it.optJSONObject("info")
                        membersJsonArray = it.optJSONArray("members")
                    }
                }

            } catch (e: Exception) {
                Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                resultMessage = "[Exception] $e"
            }
        }
    }
    lateinit var response: GetChannelInfoResponse
        private set

    // 구현    //region 요청
    override fun toCoreRequest(): Request {

        coreRequest.url = UrlManager.HiveChat.channel + "/$gameIndex/channels/$channelId"
        coreRequest.method = Request.MethodType.GET

        return super.toCoreRequest()
    }
    //endregion


    //region 응답
    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)

        response =
            GetChannelInfoResponse(
                coreResponse
            )
    }
    //endregion
}
