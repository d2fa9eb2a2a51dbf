package com.galvivo.protocol.chat.channel

import com.galvivo.core.HiveKeys
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.UrlManager
import com.galvivo.protocol.chat.ChatResponse

/**
 * Creates a channel from six body keys. The reply carries only the chat code and message.
 */
class CreateChannel : ProtocolRequest() {

    lateinit var response: CreateChannelResponse
        private set

    init {
        getJsonBody().put(HiveKeys.KEY_channelId)
        getJsonBody().put(HiveKeys.KEY_playerId)
        getJsonBody().put(HiveKeys.KEY_password)
        getJsonBody().put(HiveKeys.KEY_channelName)
        getJsonBody().put(HiveKeys.KEY_maxMemberCount)
        getJsonBody().put(HiveKeys.KEY_type)
    }
    var gameIndex = -1
    internal override fun toCoreRequest(): Request {
        // gameIndex 5 gives "<channel base>/5/channel". If it is not set, -1 is sent instead.
        getCoreRequest().setUrl(UrlManager.HiveChat.getChannel() + "/" + gameIndex + "/channel")
        getCoreRequest().setMethod(Request.MethodType.POST)
        getCoreRequest().setContentType(Request.ContentType.JSON)
        // The body is serialized here, so it must be complete before toCoreRequest runs.
        getCoreRequest().setBody(getJsonBody().toString().toByteArray())
        return super.toCoreRequest()
    }

    class CreateChannelResponse(coreResponse: Response): ChatResponse(coreResponse)

    internal override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response =
            CreateChannelResponse(coreResponse)
    }
}
