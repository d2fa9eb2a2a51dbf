/*
 * Calls the cookie-deletion endpoint of the social API and turns its JSON reply into a result
 * object. The caller builds the request with toCoreRequest, which sets the URL before the base
 * class finishes it. The caller then passes the reply to toResponse, which stores an
 * AcaDeleteCookiesResponse in response; reading response earlier throws because it is lateinit.
 */
package com.galvivo.protocol.socialapi

import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.protocol.ProtocolResponse
import com.galvivo.protocol.UrlManager
import org.json.JSONObject

class AcaDeleteCookies: SocialApi() {

    class AcaDeleteCookiesResponse(coreResponse: Response): ProtocolResponse(coreResponse) {

        /**
         * Stays -1 when the transport call failed, since init parses only a successful core
         * response, and is set back to -1 if parsing throws.
         */
        var resCode = -1
        var resMsg = ""

        var resDate = ""
        var resApi = ""

        override fun isSuccess(): Boolean {
            return resCode == 200
        }

        init {
            if (coreResponse.isSuccess) {
                try {
                    resCode = contentJSONObject.getInt("res_code")
                    resMsg = contentJSONObject.optString("res_msg")
                    if(isSuccess()) {
                        // Date fields are read only for res_code 200; a missing "date" object
                        // leaves both as empty strings.
                        val dateObject = contentJSONObject.optJSONObject("date")
                        dateObject?.let {
                            resDate = it.optString("date", "")
                            resApi = it.optString("req_api", "")
                        }
                    }
                } catch (e: Throwable) {
                    Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                    resCode = -1
                    resMsg = "[Exception] $e"
                }
            }
        }

        /**
         * Writes error_code (0 on success, otherwise resCode, so a parse failure gives -1),
         * error_msg and type "logout" into the object from contentJSONObject and returns that
         * object.
         */
        fun getPeppermintResult(): JSONObject {
            val jsonObject = contentJSONObject
            try {
                if(isSuccess()) {
                    jsonObject.put("error_code", 0)
                } else {
                    jsonObject.put("error_code", resCode)
                }
                jsonObject.put("error_msg", resMsg)

                jsonObject.put("type", "logout")
            } catch (e: Throwable) {
                Logger.protocolLog(e.toString(), Logger.LogType.Warning)
            }
            return jsonObject
        }
    }
    lateinit var response: AcaDeleteCookiesResponse
        private set

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.SocialApi.acaDeleteCookies


        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = AcaDeleteCookiesResponse(coreResponse)
    }
}
