/*
 * Builds a POST request that blocks one chat user on behalf of another within a game, then wraps
 * the server reply in a ChatResponse subclass. gameIndex, playerId and blockPlayerId are read only
 * when toCoreRequest builds the URL, so they must be set before that call.
 */
package com.galvivo.protocol.chat.user

import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.UrlManager
import com.galvivo.protocol.chat.ChatResponse

class BlockMember : ProtocolRequest() {
    lateinit var response: BlockMemberResponse
        private set
    var gameIndex: Int = -1
    var playerId: String = "empty"
    var blockPlayerId: String = "empty"

    override fun toCoreRequest(): Request {
        coreRequest.apply {
            // Unset fields go into the path unchanged; for example, a gameIndex of -1 yields
            // "/games/-1/users/...".
            url = UrlManager.HiveChat.user + "/games/" + gameIndex + "/users/" + playerId + "/block/" + blockPlayerId
            method = Request.MethodType.POST
            contentType = Request.ContentType.JSON
            body = jsonBody.toString().toByteArray()
        }
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        // This is the only assignment, so reading response before toResponse runs throws
        // UninitializedPropertyAccessException.
        response = BlockMemberResponse(coreResponse)
    }

    class BlockMemberResponse(coreResponse: Response):ChatResponse(coreResponse)
}
