/*
 * Creates a chat channel through a JSON POST to the game's channel path. Construction seeds
 * jsonBody with the channel settings keys, toCoreRequest serializes that body and sets the URL
 * from gameIndex, and toResponse stores a CreateChannelResponse, which adds nothing to
 * ChatResponse, in response.
 */
package com.galvivo.protocol.chat.channel

import com.galvivo.core.HiveKeys
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.UrlManager
import com.galvivo.protocol.chat.ChatResponse

class CreateChannel : ProtocolRequest() {

    lateinit var response: CreateChannelResponse
        private set

    init {
        jsonBody.put(HiveKeys.KEY_channelId)
        jsonBody.put(HiveKeys.KEY_playerId)
        jsonBody.put(HiveKeys.KEY_password)
        jsonBody.put(HiveKeys.KEY_channelName)
        jsonBody.put(HiveKeys.KEY_maxMemberCount)
        jsonBody.put(HiveKeys.KEY_type)
    }
    var gameIndex = -1
    internal override fun toCoreRequest(): Request {
        // gameIndex is read here, so it must be assigned first; 12 gives channel + "/12/channel".
        coreRequest.url = UrlManager.HiveChat.channel + "/" + gameIndex + "/channel"
        coreRequest.method = Request.MethodType.POST
        coreRequest.contentType = Request.ContentType.JSON
        coreRequest.body = jsonBody.toString().toByteArray()
        return super.toCoreRequest()
    }

    class CreateChannelResponse(coreResponse: Response): ChatResponse(coreResponse)

    internal override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response =
            CreateChannelResponse(coreResponse)
    }
}
