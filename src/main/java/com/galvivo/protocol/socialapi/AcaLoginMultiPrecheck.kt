/*
 * Sends a login precheck request to the social API and reads error_code and error_msg from the
 * reply. Unlike the res_code replies, success here means error_code 0. Call toCoreRequest, then
 * toResponse, before reading the lateinit response.
 */
package com.galvivo.protocol.socialapi

import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.protocol.ProtocolResponse
import com.galvivo.protocol.UrlManager

class AcaLoginMultiPrecheck: SocialApi() {

    class AcaLoginMultiPrecheckResponse(coreResponse: Response): ProtocolResponse(coreResponse) {

        var errorCode = -1
        var errorMsg = ""

        override fun isSuccess(): Boolean {
            return errorCode == 0
        }

        init {
            if (coreResponse.isSuccess) {
                try {
                    // getInt throws if error_code is missing or not numeric, and the catch turns
                    // that into -1 with the exception text as errorMsg.
                    errorCode = contentJSONObject.getInt("error_code")
                    errorMsg = contentJSONObject.optString("error_msg")
                } catch (e: Throwable) {
                    Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                    errorCode = -1
                    errorMsg = "[Exception] $e"
                }
            }
        }

    }
    lateinit var response: AcaLoginMultiPrecheckResponse
        private set

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.SocialApi.acaLoginMultiPrecheck


        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = AcaLoginMultiPrecheckResponse(coreResponse)
    }
}
