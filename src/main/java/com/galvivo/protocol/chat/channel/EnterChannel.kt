/*
 * Joins a chat channel by POSTing the player id and password as JSON to the channel's enter path,
 * then wraps the reply as an EnterChannelResponse readable through response once toResponse has
 * run.
 */
package com.galvivo.protocol.chat.channel

import com.galvivo.core.HiveKeys
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.UrlManager
import com.galvivo.protocol.chat.ChatResponse

class EnterChannel : ProtocolRequest() {

    lateinit var response: EnterChannelResponse
        private set

    init {
        jsonBody.put(HiveKeys.KEY_playerId)
        jsonBody.put(HiveKeys.KEY_password)
    }

    var gameIndex = -1
    var channelId:String = "empty"
    internal override fun toCoreRequest(): Request {
        // gameIndex and channelId are both read here; 4 and "c1" give channel +
        // "/4/channels/c1/enter", and an unset channelId leaves the literal "empty" in the path.
        coreRequest.url = UrlManager.HiveChat.channel + "/" + gameIndex + "/channels/" + channelId + "/enter"
        coreRequest.method = Request.MethodType.POST
        coreRequest.contentType = Request.ContentType.JSON
        coreRequest.body = jsonBody.toString().toByteArray()
        return super.toCoreRequest()
    }

    class EnterChannelResponse(coreResponse: Response): ChatResponse(coreResponse)

    internal override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response =
            EnterChannelResponse(coreResponse)
    }
}
