/*
 * Deletes one player's like on one message by sending DELETE to a path built from gameIndex,
 * channelId, messageId and playerId, then wraps the reply in RemoveLikeResponse. Every path field
 * must be set before toCoreRequest, since the empty defaults leave blank path segments.
 */
package com.galvivo.protocol.chat.channel

import com.galvivo.core.HiveKeys
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.UrlManager
import com.galvivo.protocol.chat.ChatResponse

class RemoveLike : ProtocolRequest() {

    //parameters
    var gameIndex = -1
    var channelId: String = ""
    var messageId: String = ""
    var playerId: String = ""

    init {
        jsonBody.put(HiveKeys.KEY_playerId)
    }

    //region 응답
    class RemoveLikeResponse(coreResponse: Response) : ChatResponse(coreResponse) {
    }

    lateinit var response: RemoveLikeResponse
        private set

    //endregion

    // 구현
    //region 요청
    override fun toCoreRequest(): Request {

        // For gameIndex 2, channelId "c", messageId "m" and playerId "p" the path after the like
        // base is "/2/channels/c/messages/m/players/p".
        coreRequest.url =
            "${UrlManager.HiveChatPlugin.like}/$gameIndex/channels/$channelId/messages/$messageId/players/$playerId"
        coreRequest.method = Request.MethodType.DELETE

        return super.toCoreRequest()
    }
    //endregion

    //region 응답
    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)

        response =
            RemoveLikeResponse(
                coreResponse
            )
    }
    //endregion
}
