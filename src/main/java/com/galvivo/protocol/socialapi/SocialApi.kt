/*
 * Sends social API calls as JSON and reads the error_code and error_msg fields of their replies.
 * toCoreRequest fills the content type and a UTF-8 body from jsonBody after putCI before returning
 * the base result. SocialApiResponse parses in its constructor, and isSuccess then checks
 * errorCode only.
 */
package com.galvivo.protocol.socialapi

import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.putCI
import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.ProtocolResponse

/** Base of the social API requests: a JSON body with the common info; replies carry error_code. */
open class SocialApi : ProtocolRequest() {

    override fun toCoreRequest(): Request {
        coreRequest.contentType = Request.ContentType.JSON
        coreRequest.body = jsonBody.putCI().toString().toByteArray(Charsets.UTF_8)
        return super.toCoreRequest()
    }

    open class SocialApiResponse(coreResponse: Response) : ProtocolResponse(coreResponse) {
        var errorCode = -1
        var errorMsg = ""

        init {
            try {
                if (coreResponse.isSuccess) {
                    // errorCode keeps -1 on a failed transport, an absent field or an exception,
                    // so success needs error_code to be exactly 0.
                    errorCode = contentJSONObject.optInt("error_code", -1)
                    errorMsg = contentJSONObject.optString("error_msg")
                }
            } catch (e: Exception) {
                Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                errorCode = -1
                errorMsg = "[Exception] $e"
            }
        }

        override fun isSuccess(): Boolean = errorCode == 0
    }
}
