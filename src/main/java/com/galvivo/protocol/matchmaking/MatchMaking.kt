/*
 * Base for matchmaking calls. Subclasses set the URL and method, then call toCoreRequest here,
 * which marks the content as JSON, calls putCI on jsonBody and encodes the body as UTF-8. Because
 * this happens last, every body change must be made before it runs. MatchMakingResponse reduces a
 * reply to msgCode, msg and data.
 */
package com.galvivo.protocol.matchmaking

import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.putCI
import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.ProtocolResponse
import org.json.JSONObject

open class MatchMaking : ProtocolRequest() {

    override fun toCoreRequest(): Request {
        coreRequest.contentType = Request.ContentType.JSON
        jsonBody.putCI()

        coreRequest.body = jsonBody.toString().toByteArray(Charsets.UTF_8)
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {

    }

    /**
     * JoinGroup, KickGroupUser and UpdateGroupUser interpolate this into their URL paths. It
     * defaults to 0.
     */
    var matchId: Int = 0

    open class MatchMakingResponse(coreResponse: Response) : ProtocolResponse(coreResponse) {
        var msgCode: Int = -1
        var msg: String = ""
        var data: JSONObject? = null


        init {
            try {
                // This branch tests the transport-level coreResponse.isSuccess, not this class's
                // own isSuccess override. On failure, an error body such as
                // {"code":404,"reason":"x"} yields msgCode 404 and msg "x"; missing fields fall
                // back to -1 and "failed".
                if (coreResponse.isSuccess) {
                    msgCode = 0
                    msg ="success"
                    data = contentJSONObject
                } else {
                    msgCode = contentJSONObject.optInt("code", -1)
                    msg = contentJSONObject.optString("reason", "failed")
                }
            } catch (e: Exception) {
                // msgCode -1 makes isSuccess false. If reading contentJSONObject threw, data stays
                // null.
                Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                this.msgCode = -1
                this.msg = "[Exception] $e"
            }
        }

        override fun isSuccess(): Boolean =
            msgCode==0
    }

}
