/*
 * Sends auth v4 requests as JSON and wraps their replies, so that isSuccess means result_code 0
 * rather than plain network success.
 */
package com.galvivo.protocol.authv4

import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.putCI
import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.ProtocolResponse

/** Base of the auth v4 requests: a JSON body with the common info; replies carry result_code. */
internal open class AuthV4 : ProtocolRequest() {

    override fun toCoreRequest(): Request {
        coreRequest.contentType = Request.ContentType.JSON
        // The body is built here from jsonBody, so callers must fill jsonBody before toCoreRequest
        // runs.
        coreRequest.body = jsonBody.putCI().toString().toByteArray(Charsets.UTF_8)
        return super.toCoreRequest()
    }

    open class AuthV4Response(coreResponse: Response) : ProtocolResponse(coreResponse) {
        var resultCode = -1
        var resultMsg = ""

        init {
            try {
                // On a failed network call, resultCode stays -1 and resultMsg stays empty.
                if (coreResponse.isSuccess) {
                    resultCode = contentJSONObject.optInt("result_code", -1)
                    resultMsg = contentJSONObject.optString("result_msg")
                }
            } catch (e: Exception) {
                Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                // An exception while reading also gives -1, and resultMsg then holds the
                // exception's text.
                resultCode = -1
                resultMsg = "[Exception] $e"
            }
        }

        /**
         * For example, a reply that arrives with result_code 3 reports false here.
         */
        override fun isSuccess(): Boolean = resultCode == 0
    }
}
