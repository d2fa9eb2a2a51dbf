/*
 * Creates a one-on-one chat channel through a JSON POST whose body carries the channel, both
 * player keys and the chat-history flag. Keys are seeded at construction, URL and body are fixed
 * in toCoreRequest, and the reply is wrapped in toResponse and exposed through response.
 */
package com.galvivo.protocol.chat.channel

import com.galvivo.core.HiveKeys
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.UrlManager
import com.galvivo.protocol.chat.ChatResponse

class CreateOneOnOneChannel : ProtocolRequest() {

    lateinit var response: CreateOneOnOneChannelResponse
        private set

    init {
        jsonBody.put(HiveKeys.KEY_channelId)
        jsonBody.put(HiveKeys.KEY_channelName)
        jsonBody.put(HiveKeys.KEY_playerId)
        jsonBody.put(HiveKeys.KEY_otherPlayerId)
        jsonBody.put(HiveKeys.KEY_chatHistoryAllowed)
    }
    var gameIndex = -1
    internal override fun toCoreRequest(): Request {
        // Same base path as CreateChannel with "/1on1" appended; gameIndex 12 gives channel +
        // "/12/channel/1on1".
        coreRequest.url = UrlManager.HiveChat.channel + "/" + gameIndex + "/channel/1on1"
        coreRequest.method = Request.MethodType.POST
        coreRequest.contentType = Request.ContentType.JSON
        // Body bytes are taken from jsonBody here, so edits after this call are not sent.
        coreRequest.body = jsonBody.toString().toByteArray()
        return super.toCoreRequest()
    }

    class CreateOneOnOneChannelResponse(coreResponse: Response): ChatResponse(coreResponse)

    internal override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response =
            CreateOneOnOneChannelResponse(coreResponse)
    }
}
