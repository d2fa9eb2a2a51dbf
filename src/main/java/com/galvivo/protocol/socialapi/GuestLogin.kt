/*
 * Performs a guest login through the social API and keeps the reply JSON with its type set to
 * "guest/auth", along with the authorization_code from it. Call toCoreRequest, then toResponse,
 * before reading the lateinit response.
 */
package com.galvivo.protocol.socialapi

import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.protocol.UrlManager
import org.json.JSONObject

class GuestLogin: SocialApi() {

    class GuestLoginResponse(coreResponse: Response): SocialApiResponse(coreResponse) {

        var jsonResponseData = JSONObject()

        var authorizationCode = ""

        init {
            // Runs after the base class init, so isSuccess and errorCode already reflect the
            // reply; error code 2300 is handled here the same as success.
            if(isSuccess || errorCode == 2300) {
                try {
                    jsonResponseData = contentJSONObject
                    if (jsonResponseData.has("type")) {
                        jsonResponseData.remove("type")
                    }
                    jsonResponseData.put("type", "guest/auth")
                    authorizationCode = jsonResponseData.optString("authorization_code")

                } catch (e: Exception) {
                    Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                    errorCode = -1
                    errorMsg = "[Exception] $e"
                }
            }
        }
    }
    lateinit var response: GuestLoginResponse
    private set

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.SocialApi.guestLogin

        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = GuestLoginResponse(coreResponse)
    }
}
