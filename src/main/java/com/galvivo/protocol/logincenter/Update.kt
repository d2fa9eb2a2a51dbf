/*
 * Builds the login-center update request and parses its reply. The init block registers six keys
 * in jsonBody. toCoreRequest sets the update URL and then hands off to the parent. toResponse runs
 * the parent's handling, then wraps the reply in UpdateResponse, which is what callers read.
 * response is lateinit, so reading it before toResponse has run throws.
 */
package com.galvivo.protocol.logincenter

import com.galvivo.core.HiveKeys
import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager

class Update : LoginCenter() {

    init {
        jsonBody.put(HiveKeys.KEY_vid)
        jsonBody.put(HiveKeys.KEY_sessionkey)

        jsonBody.put(HiveKeys.KEY_platform)
        jsonBody.put(HiveKeys.KEY_uid)
        jsonBody.put(HiveKeys.KEY_token)
        jsonBody.put(HiveKeys.KEY_update_vid)

    }

    override fun toCoreRequest(): Request {
        // The URL goes onto coreRequest first, so it is already there when the parent's
        // toCoreRequest builds and returns the request.
        coreRequest.url = UrlManager.LoginCenter.update
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)

        response = UpdateResponse(coreResponse)

    }

    lateinit var response: UpdateResponse
        private set

    class UpdateResponse(coreResponse: Response) : LoginCenterResponse(coreResponse) {

        var accountVid: String = ""
        var accountSessionkey: String = ""
        var authorizationCode: String = ""

        init {

            // If the reply is not a success, all three fields keep their empty-string defaults.
            if (isSuccess) {
                try {
                    accountVid = contentJSONObject.optString("vid")
                    accountSessionkey = contentJSONObject.optString("sessionkey")
                    authorizationCode = contentJSONObject.optString("authorization_code")
                } catch (e: Exception) {
                    // A failure while reading leaves errno at -1 and puts the exception text into
                    // error.
                    Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                    this.errno = -1
                    this.error = "[Exception] $e"
                }
            }
        }
    }
}
