/*
 * Builds a POST request that leaves one chat channel and wraps the reply. Callers set gameIndex
 * and channelId, then toCoreRequest fills coreRequest with the URL and the serialized jsonBody;
 * after the call, toResponse stores an ExitChannelResponse in response.
 */
package com.galvivo.protocol.chat.channel

import com.galvivo.core.HiveKeys
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.UrlManager
import com.galvivo.protocol.chat.ChatResponse

class ExitChannel : ProtocolRequest() {

    //parameters
    var gameIndex = -1
    var channelId : String = "empty"

    /**
     * Runs at construction, so the key passed to put is already in jsonBody when toCoreRequest
     * serializes it.
     */
    init {
        jsonBody.put(
            HiveKeys.KEY_playerId)
    }


    //response
    class ExitChannelResponse( coreResponse: Response) : ChatResponse(coreResponse){
    }
    lateinit var response: ExitChannelResponse
        private set


    //구현
    //region 요청
    override fun toCoreRequest(): Request {

        // With gameIndex 3 and channelId "abc" the path ends "/3/channels/abc/exit"; unset fields
        // give "/-1/channels/empty/exit".
        coreRequest.url = UrlManager.HiveChat.channel + "/$gameIndex/channels/$channelId/exit"
        coreRequest.method = Request.MethodType.POST
        coreRequest.contentType = Request.ContentType.JSON
        coreRequest.body = jsonBody.toString().toByteArray()

        return super.toCoreRequest()
    }
    //endregion

    //region 응답
    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)

        response =
            ExitChannelResponse(
                coreResponse
            )
    }
    //endregion
}
