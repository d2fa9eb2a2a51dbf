/*
 * Updates the caller's member info in a matchmaking group by POSTing to a path built from matchId.
 * The init block registers ready, point and extraData in jsonBody. Assigning ready writes the new
 * value into jsonBody straight away, so it must happen before toCoreRequest serialises the body.
 */
package com.galvivo.protocol.matchmaking

import com.galvivo.core.HiveKeys
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager

class UpdateGroupUser : MatchMaking() {

    init {
        jsonBody.put(HiveKeys.KEY_ready)
        jsonBody.put(HiveKeys.KEY_point)
        jsonBody.put(HiveKeys.KEY_extraData)
    }

    override fun toCoreRequest(): Request {
        coreRequest.url = "${UrlManager.MatchMaking.updateGroupUser}/${matchId}/group/memberinfo"
        coreRequest.method = Request.MethodType.POST
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)

        response = UpdateGroupUserResponse(coreResponse)

    }

    lateinit var response: UpdateGroupUserResponse
        private set

    /**
     * The setter runs only on assignment. The false default is never written by it, so until ready
     * is assigned, KEY_ready holds whatever the init block's put left there.
     */
    var ready: Boolean = false
        set(value) {
            field = value
            jsonBody.put(HiveKeys.KEY_ready, value)
        }

    class UpdateGroupUserResponse(coreResponse: Response) : MatchMakingResponse(coreResponse)
}
