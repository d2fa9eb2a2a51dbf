/*
 * Removes a player from a matchmaking group with a DELETE request. The path is built from matchId
 * and targetPlayerId, and the parent still serialises jsonBody as the body.
 */
package com.galvivo.protocol.matchmaking

import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.protocol.UrlManager

class KickGroupUser : MatchMaking() {

    override fun toCoreRequest(): Request {
        // For example, matchId 7 and targetPlayerId 42 give "<kickGroupUser>/7/group/members/42".
        coreRequest.url = "${UrlManager.MatchMaking.kickGroupUser}/${matchId}/group/members/${targetPlayerId}"
        coreRequest.method = Request.MethodType.DELETE
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)

        response = KickGroupUserResponse(coreResponse)

    }

    lateinit var response: KickGroupUserResponse
        private set

    var targetPlayerId: Long = 0

    class KickGroupUserResponse(coreResponse: Response) : MatchMakingResponse(coreResponse)
}
