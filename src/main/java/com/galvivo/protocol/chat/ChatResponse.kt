/*
 * Parses the code/message envelope shared by chat responses and decides success from the code
 * alone.
 */
package com.galvivo.protocol.chat

import com.galvivo.core.Logger
import com.galvivo.core.Response
import com.galvivo.protocol.ProtocolResponse

open class ChatResponse(coreResponse: Response) : ProtocolResponse(coreResponse) {

    var code: Int = -1
    var message: String = ""
    var resultMessage: String? = null

    init {

        try {
            // A missing or non-numeric "code" falls back to -1, so isSuccess reports failure; only
            // an explicit 0 counts as success.
            code = contentJSONObject.optInt("code", -1)
            message = contentJSONObject.optString("message")
        } catch (e: Exception) {
            Logger.protocolLog(e.toString(), Logger.LogType.Warning)
            resultMessage = "[Exception] $e"
        }
    }

    override fun isSuccess(): Boolean {
        return code == 0
    }
}
