/*
 * Deletes a chat channel with an HTTP DELETE whose target lies entirely in the URL; no JSON body
 * or content type is set.
 */
package com.galvivo.protocol.chat.channel

import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.UrlManager
import com.galvivo.protocol.chat.ChatResponse

class DeleteChannel : ProtocolRequest() {

    lateinit var response: DeleteChannelResponse
        private set

    var gameIndex = -1
    /**
     * Defaults to the literal "empty", so without assignment the path ends in "/channels/empty";
     * "c1" with gameIndex 2 gives channel + "/2/channels/c1".
     */
    var channelId:String = "empty"
    internal override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.HiveChat.channel + "/" + gameIndex + "/channels/" + channelId
        coreRequest.method = Request.MethodType.DELETE
        return super.toCoreRequest()
    }

    class DeleteChannelResponse(coreResponse: Response): ChatResponse(coreResponse)

    internal override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response =
            DeleteChannelResponse(coreResponse)
    }
}
