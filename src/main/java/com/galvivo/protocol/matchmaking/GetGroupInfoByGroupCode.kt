/*
 * Looks up a matchmaking group by its code with a GET request. The reply is wrapped in a
 * MatchMakingResponse subclass that adds nothing of its own.
 */
package com.galvivo.protocol.matchmaking

import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.protocol.UrlManager

class GetGroupInfoByGroupCode : MatchMaking() {

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.MatchMaking.getGroupInfoByGroupCode
        coreRequest.method = Request.MethodType.GET
        // groupCode is read only now, so it must be assigned before toCoreRequest runs. If it is
        // never set, the empty string is passed.
        coreRequest.addUrlParam("code", groupCode)
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)

        response = GetGroupInfoByGroupCodeResponse(coreResponse)

    }

    lateinit var response: GetGroupInfoByGroupCodeResponse
        private set

    var groupCode: String = ""

    class GetGroupInfoByGroupCodeResponse(coreResponse: Response) : MatchMakingResponse(coreResponse)
}
