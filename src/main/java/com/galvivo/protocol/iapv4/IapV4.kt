package com.galvivo.protocol.iapv4

import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.ProtocolResponse
import com.galvivo.protocol.UrlManager

/**
 * Base of the purchase requests: a JSON body posted to the purchase server, whose "api" field
 * names the operation; the answer carries result, result_msg and detail_code.
 */
open class IapV4 : ProtocolRequest() {

    protected open val url: String get() = UrlManager.IapV4.market

    override fun toCoreRequest(): Request {
        coreRequest.url = url
        coreRequest.method = Request.MethodType.POST
        coreRequest.contentType = Request.ContentType.JSON
        coreRequest.body = jsonBody.toString().toByteArray(Charsets.UTF_8)
        return super.toCoreRequest()
    }

    /** iapV4Result stays -1 when the transport failed or the answer had no result. */
    open class IapV4Response(coreResponse: Response) : ProtocolResponse(coreResponse) {
        var iapV4Result: Int = -1
        var iapV4ResultMsg: String = ""
        var detailCode: Int = 0

        init {
            try {
                if (coreResponse.isSuccess) {
                    iapV4Result = contentJSONObject.optInt("result", -1)
                    iapV4ResultMsg = contentJSONObject.optString("result_msg")
                    detailCode = contentJSONObject.optInt("detail_code")
                }
            } catch (e: Exception) {
                Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                iapV4Result = -1
                iapV4ResultMsg = "[Exception] $e"
            }
        }
    }
}
