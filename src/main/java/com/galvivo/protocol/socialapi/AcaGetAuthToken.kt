/*
 * Requests an access and refresh token pair from the social API and parses both from the reply's
 * res_data object. toCoreRequest sets the URL before deferring to the base class, and toResponse
 * must run before response is read because it is lateinit.
 */
package com.galvivo.protocol.socialapi

import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.protocol.ProtocolResponse
import com.galvivo.protocol.UrlManager

class AcaGetAuthToken: SocialApi() {

    class AcaGetAuthTokenResponse(coreResponse: Response): ProtocolResponse(coreResponse) {

        var resCode = -1
        var resMsg = ""

        var accessToken = ""
        var refreshToken = ""

        override fun isSuccess(): Boolean {
            return resCode == 200
        }

        init {
            if (coreResponse.isSuccess) {
                try {
                    resCode = contentJSONObject.getInt("res_code")
                    resMsg = contentJSONObject.optString("res_msg")
                    if(isSuccess()) {
                        val dataObject = contentJSONObject.optJSONObject("res_data")
                        dataObject?.let {
                            // getString throws when a key is missing, and the catch then sets
                            // resCode to -1 so isSuccess is false. accessToken may already hold a
                            // value if only refresh_token was absent.
                            accessToken = it.getString("access_token")
                            refreshToken = dataObject.getString("refresh_token")
                        }
                    }
                } catch (e: Throwable) {
                    Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                    resCode = -1
                    resMsg = "[Exception] $e"
                }
            }
        }

    }
    lateinit var response: AcaGetAuthTokenResponse
        private set

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.SocialApi.acaGetAuthToken


        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = AcaGetAuthTokenResponse(coreResponse)
    }
}
