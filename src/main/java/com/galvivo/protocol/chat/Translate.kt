/*
 * Requests a server-side translation of chat text and collects the results per language key.
 * Construction seeds jsonBody with text, from and to keys; toCoreRequest posts the serialized body
 * to the game's translate path, and toResponse builds a TranslateResponse whose translations map
 * is filled from the reply.
 */
package com.galvivo.protocol.chat

import com.galvivo.core.HiveKeys
import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.UrlManager

class Translate : ProtocolRequest() {

    lateinit var response: TranslateResponse
        private set

    init {
        jsonBody.put(HiveKeys.KEY_text)
        jsonBody.put(HiveKeys.KEY_from)
        jsonBody.put(HiveKeys.KEY_to)
    }

    var gameIndex = -1
    internal override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.HiveChat.channel + "/" + gameIndex + "/translate"
        coreRequest.method = Request.MethodType.POST
        coreRequest.contentType = Request.ContentType.JSON
        coreRequest.body = jsonBody.toString().toByteArray()
        return super.toCoreRequest()
    }

    class TranslateResponse(coreResponse: Response): ChatResponse(coreResponse) {

        var translations = HashMap<String, String>()
        init {
            try {
                // Gated on the transport-level coreResponse.isSuccess rather than the code == 0
                // check in ChatResponse, so translations can be filled even when code reports
                // failure.
                if (coreResponse.isSuccess) {
                    var data = contentJSONObject.optJSONObject("data")
                    var jTranslations = data?.optJSONObject("translations")
                    // Missing data or translations leaves the map empty;
                    // {"data":{"translations":{"fr":"bonjour"}}} yields translations["fr"] =
                    // "bonjour".
                    jTranslations?.keys()?.forEach { key ->
                        translations[key] = jTranslations.optString(key)
                    }
                }
            } catch (e: Exception) {
                Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                this.resultMessage = "[Exception] $e"
            }
        }
    }

    internal override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response =
            TranslateResponse(coreResponse)
    }
}
