/*
 * Pages through the messages of one channel on the channelV2 endpoint and turns the reply into
 * cursor fields plus the raw message array. Callers set gameIndex, channelId and an optional
 * queryString, toCoreRequest builds the GET URL from them, and toResponse assigns response after
 * the base handling; reading response earlier throws.
 */
package com.galvivo.protocol.chat.channel

import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.optStringOrNull
import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.UrlManager
import com.galvivo.protocol.chat.ChatResponse
import org.json.JSONArray

class MessageList : ProtocolRequest() {
    class MessageListResponse(coreResponse: Response) : ChatResponse(coreResponse) {
        /**
         * These defaults hold when the call fails or data is missing: no next or previous page,
         * empty cursor ids, null content.
         */
        var hasNext: Boolean = false
        var nextMessageId: String = ""
        var hasPrev: Boolean = false
        var prevMessageId: String = ""
        var contentJsonArray: JSONArray? = null

        init {
            try {
                if (coreResponse.isSuccess) {
                    val dataJSONObject = contentJSONObject.optJSONObject("data")
                    dataJSONObject?.let {
                        hasNext = it.optBoolean("hasNext")
                        // A null from optStringOrNull becomes "", so callers test the cursor ids
                        // for an empty string rather than null; optBoolean yields false for an
                        // absent flag.
                        nextMessageId = it.optStringOrNull("nextMessageId") ?: ""
                        hasPrev = it.optBoolean("hasPrev")
                        prevMessageId = it.optStringOrNull("prevMessageId") ?: ""
                        contentJsonArray = it.optJSONArray("content")
                    }
                }

            } catch (e: Exception) {
                Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                resultMessage = "[Exception] $e"
            }
        }
    }

    //parameters
    var gameIndex = -1
    var channelId: String = "empty"
    var queryString: String = ""

    //response

    lateinit var response: MessageListResponse
        private set

    //구현
    //region 요청
    override fun toCoreRequest(): Request {

        coreRequest.url =
            UrlManager.HiveChat.channelV2 + "/" + gameIndex + "/channels/" + channelId + "/messages"

        // URL 추가가
        if (queryString.isNotEmpty())
            coreRequest.url += "?$queryString"

        coreRequest.method = Request.MethodType.GET

        return super.toCoreRequest()
    }
    //endregion

    //region 응답
    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = MessageListResponse(
            coreResponse
        )
    }
    //endregion
}
