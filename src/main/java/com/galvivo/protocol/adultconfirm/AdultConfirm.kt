package com.galvivo.protocol.adultconfirm

import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.putCI
import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.ProtocolResponse

/**
 * Base of the adult-confirm requests: a JSON body with the common info, answered with
 * result_code (0 is success) and result_msg.
 */
internal open class AdultConfirm : ProtocolRequest() {

    override fun toCoreRequest(): Request {
        coreRequest.contentType = Request.ContentType.JSON
        jsonBody.putCI()
        coreRequest.body = jsonBody.toString().toByteArray(Charsets.UTF_8)
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
    }

    open class AdultConfirmResponse(coreResponse: Response) : ProtocolResponse(coreResponse) {
        var resultCode = -1
        var resultMsg = ""

        init {
            try {
                if (coreResponse.isSuccess) {
                    resultCode = contentJSONObject.optInt("result_code", -1)
                    resultMsg = contentJSONObject.optString("result_msg")
                }
            } catch (e: Exception) {
                Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                resultCode = -1
                resultMsg = "[Exception] $e"
            }
        }

        override fun isSuccess(): Boolean = result.isSuccess && resultCode == 0
    }
}
