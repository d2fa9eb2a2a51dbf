/*
 * Sends login center calls as JSON and reads the errno and error fields of their replies.
 * toCoreRequest sets the JSON content type and a UTF-8 body built from jsonBody after putCI, then
 * returns the base result. LoginCenterResponse parses once, in its constructor, so isSuccess
 * depends on errno alone.
 */
package com.galvivo.protocol.logincenter

import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.putCI
import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.ProtocolResponse

/** Base of the login center requests: a JSON body with the common info; replies carry errno. */
open class LoginCenter : ProtocolRequest() {

    override fun toCoreRequest(): Request {
        coreRequest.contentType = Request.ContentType.JSON
        coreRequest.body = jsonBody.putCI().toString().toByteArray(Charsets.UTF_8)
        return super.toCoreRequest()
    }

    open class LoginCenterResponse(coreResponse: Response) : ProtocolResponse(coreResponse) {
        var errno = -1
        var error = ""

        init {
            try {
                if (coreResponse.isSuccess) {
                    // errno stays -1 when the transport failed, the field is absent or parsing
                    // threw, so only a reply carrying errno 0 counts as success.
                    errno = contentJSONObject.optInt("errno", -1)
                    error = contentJSONObject.optString("error")
                }
            } catch (e: Exception) {
                Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                errno = -1
                error = "[Exception] $e"
            }
        }

        override fun isSuccess(): Boolean = errno == 0
    }
}
