/*
 * Lists the channels of a game through a GET request whose URL may carry extra query parameters,
 * and splits the reply into the channel array and the page object. toCoreRequest must run with
 * gameIndex and queryString already set, and toResponse fills response after the base class has
 * handled the reply.
 */
package com.galvivo.protocol.chat.channel

import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.UrlManager
import com.galvivo.protocol.chat.ChatResponse
import org.json.JSONArray
import org.json.JSONObject

class GetChannels : ProtocolRequest(){

    //parameters
    var gameIndex = -1
    var queryString : String = ""

    //response
    class GetChannelsResponse(coreResponse: Response) : ChatResponse(coreResponse) {
        var contentJsonArray: JSONArray? = null
        var pageJsonObject: JSONObject? = null

        /**
         * Both fields stay null unless the call succeeded and data holds a "content" array and a
         * "page" object; parse errors are logged and turn resultMessage into "[Exception] ...".
         */
        init {
            try {
                if  (coreResponse.isSuccess) {
                    val dataJSONObject = contentJSONObject.optJSONObject("data")
                    dataJSONObject?.let {
                        contentJsonArray = it.optJSONArray("content")
                        pageJsonObject = it.optJSONObject("page")
                    }
                }

            } catch (e: Exception) {
                Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                resultMessage = "[Exception] $e"
            }
        }
    }
    //response
    lateinit var response: GetChannelsResponse
        private set

    // 구현
    //region 요청
    override fun toCoreRequest(): Request {

        coreRequest.url = UrlManager.HiveChat.channel + "/$gameIndex/channels"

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

        response =
            GetChannelsResponse(
                coreResponse
            )
    }
    //endregion
}
