/*
 * Posts a like on one chat message; unlike the other chat requests it targets the HiveChatPlugin
 * like endpoint and carries channel and message in the path, with only the player id in the body.
 */
package com.galvivo.protocol.chat.channel

import com.galvivo.core.HiveKeys
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.UrlManager
import com.galvivo.protocol.chat.ChatResponse

class AddLike : ProtocolRequest() {

    lateinit var response: AddLikeResponse
        private set

    init {
        jsonBody.put(HiveKeys.KEY_playerId)
    }
    var gameIndex = -1
    var channelId = ""
    var messageId = ""

    internal override fun toCoreRequest(): Request {
        // With gameIndex 3, channelId "c1" and messageId "m9" this yields like +
        // "/3/channels/c1/messages/m9"; all three must be set before this call.
        coreRequest.url = UrlManager.HiveChatPlugin.like + "/" + gameIndex + "/channels/" + channelId + "/messages/" + messageId
        coreRequest.method = Request.MethodType.POST
        coreRequest.contentType = Request.ContentType.JSON
        coreRequest.body = jsonBody.toString().toByteArray()
        return super.toCoreRequest()
    }

    class AddLikeResponse(coreResponse: Response): ChatResponse(coreResponse)

    internal override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response =
            AddLikeResponse(coreResponse)
    }
}
