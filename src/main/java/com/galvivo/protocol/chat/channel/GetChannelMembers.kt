/*
 * Requests the member list of one channel by GET and keeps it as a JSONArray. Callers set
 * gameIndex and channelId before toCoreRequest; toResponse runs the base handling and then assigns
 * response, which must not be read before that call or Kotlin throws for the uninitialized
 * lateinit property.
 */
package com.galvivo.protocol.chat.channel

import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.UrlManager
import com.galvivo.protocol.chat.ChatResponse
import org.json.JSONArray

class GetChannelMembers : ProtocolRequest(){

    //parameters
    var gameIndex = -1
    var channelId : String = "empty"

    //response
    class GetChannelMembersResponse(coreResponse: Response) : ChatResponse(coreResponse) {
        var membersJsonArray: JSONArray? = null

        /**
         * For a body like {"data":{"members":[...]}} membersJsonArray holds that array; without
         * data, without members or on failure it stays null, and a thrown exception only logs a
         * warning and rewrites resultMessage.
         */
        init {
            try {
                if  (coreResponse.isSuccess) {
                    val dataJSONObject = contentJSONObject.optJSONObject("data")
                    dataJSONObject?.let {
                        membersJsonArray = it.optJSONArray("members")
                    }
                }

            } catch (e: Exception) {
                Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                resultMessage = "[Exception] $e"
            }
        }
    }
    lateinit var response: GetChannelMembersResponse
        private set

    // 구현    //region 요청
    override fun toCoreRequest(): Request {

        coreRequest.url = UrlManager.HiveChat.channel + "/$gameIndex/channels/$channelId/members"
        coreRequest.method = Request.MethodType.GET

        return super.toCoreRequest()
    }
    //endregion


    //region 응답
    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)

        response =
            GetChannelMembersResponse(
                coreResponse
            )
    }
    //endregion
}
