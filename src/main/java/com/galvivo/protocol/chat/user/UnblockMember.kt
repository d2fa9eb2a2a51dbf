/*
 * Sends a DELETE that lifts a block one player placed on another in a game, with the path built
 * from gameIndex, playerId and blockedPlayerId. Unlike BlockMember, it sets no content type or
 * body.
 */
package com.galvivo.protocol.chat.user

import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.UrlManager
import com.galvivo.protocol.chat.ChatResponse

class UnblockMember: ProtocolRequest() {
    /**
     * Assigned only in toResponse; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var response: UnblockMemberResponse
        private set
    var gameIndex: Int = -1
    var playerId: String = "empty"
    var blockedPlayerId: String = "empty"

    override fun toCoreRequest(): Request {
        coreRequest.apply {
            url = UrlManager.HiveChat.user + "/games/" + gameIndex + "/users/" + playerId + "/block/" + blockedPlayerId
            method = Request.MethodType.DELETE
        }
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = UnblockMemberResponse(coreResponse)
    }

    class UnblockMemberResponse(coreResponse: Response):ChatResponse(coreResponse)
}
