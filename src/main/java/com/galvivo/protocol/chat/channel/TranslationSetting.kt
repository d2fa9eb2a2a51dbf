/*
 * Sends a POST that changes the translation setting for a game; gameIndex goes into the URL while
 * the keys put at construction travel in the JSON body. toResponse stores a
 * TranslationSettingResponse after the base class has processed the reply.
 */
package com.galvivo.protocol.chat.channel

import com.galvivo.core.HiveKeys
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.UrlManager
import com.galvivo.protocol.chat.ChatResponse

class TranslationSetting : ProtocolRequest() {

    //parameters
    var gameIndex = -1

    /**
     * Three keys are put into jsonBody here, once per instance, before toCoreRequest serializes
     * the body.
     */
    init {
        jsonBody.put(HiveKeys.KEY_playerId)
        jsonBody.put(HiveKeys.KEY_channelId)
        jsonBody.put(HiveKeys.KEY_enabled)
    }

    //response
    class TranslationSettingResponse(coreResponse: Response) : ChatResponse(coreResponse) {
    }

    lateinit var response: TranslationSettingResponse
        private set

    //구현
    //region 요청
    override fun toCoreRequest(): Request {

        coreRequest.url = UrlManager.HiveChat.channel + "/$gameIndex/translation"
        coreRequest.method = Request.MethodType.POST
        coreRequest.contentType = Request.ContentType.JSON
        coreRequest.body = jsonBody.toString().toByteArray()

        return super.toCoreRequest()
    }
    //endregion

    //region 응답
    override fun toResponse(coreResponse: Response) {
        // Runs the base handling first, so response is assigned only afterwards.
        super.toResponse(coreResponse)

        response =
            TranslationSettingResponse(
                coreResponse
            )
    }
    //endregion
}
