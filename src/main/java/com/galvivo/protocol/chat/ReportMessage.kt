/*
 * Sends a chat abuse report as a JSON POST. Construction seeds jsonBody with the report keys,
 * toCoreRequest builds the URL from gameIndex and serializes jsonBody, and toResponse wraps the
 * reply for response.
 */
package com.galvivo.protocol.chat

import com.galvivo.core.HiveKeys
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.UrlManager

class ReportMessage : ProtocolRequest() {

    lateinit var response: ReportMessageResponse
        private set

    init {
        jsonBody.put(HiveKeys.KEY_channelId)
        jsonBody.put(HiveKeys.KEY_messageId)
        jsonBody.put(HiveKeys.KEY_reporteePlayerId)
        jsonBody.put(HiveKeys.KEY_reporterPlayerId)
        jsonBody.put(HiveKeys.KEY_reasonType)
        jsonBody.put(HiveKeys.KEY_reasonDetail)
    }

    /**
     * Read only when toCoreRequest runs, so set it first; 7 gives channel + "/7/reports/abuse".
     */
    var gameIndex = -1
    internal override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.HiveChat.channel + "/" + gameIndex + "/reports/abuse"
        coreRequest.method = Request.MethodType.POST
        coreRequest.contentType = Request.ContentType.JSON
        // jsonBody is serialized at this moment, so later edits to it are not sent.
        coreRequest.body = jsonBody.toString().toByteArray()
        return super.toCoreRequest()
    }

    class ReportMessageResponse(coreResponse: Response): ChatResponse(coreResponse)

    internal override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response =
            ReportMessageResponse(coreResponse)
    }
}
