/*
 * Joins a matchmaking group by POSTing to a path built from matchId and groupCode. The init block
 * registers point and extraData in jsonBody, which the parent later serialises as the body.
 */
package com.galvivo.protocol.matchmaking

import com.galvivo.core.HiveKeys
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager

class JoinGroup : MatchMaking() {
    init {
        jsonBody.put(HiveKeys.KEY_point)
        jsonBody.put(HiveKeys.KEY_extraData)
    }

    override fun toCoreRequest(): Request {
        // Both values are read at build time. For example, matchId 7 and groupCode "AB12" give
        // "<joinGroup>/7/groups/code/AB12/member".
        coreRequest.url = "${UrlManager.MatchMaking.joinGroup}/${matchId}/groups/code/${groupCode}/member"
        coreRequest.method = Request.MethodType.POST
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)

        response = JoinGroupResponse(coreResponse)

    }

    lateinit var response: JoinGroupResponse
        private set

    var groupCode: String = ""

    class JoinGroupResponse(coreResponse: Response) : MatchMakingResponse(coreResponse)
}
