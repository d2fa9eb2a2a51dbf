/*
 * Builds the AuthV4 request that asks for an SMS to be sent and reads back a signature.
 * Construction seeds jsonBody with its keys, toCoreRequest points the shared coreRequest at the
 * SMS endpoint, and toResponse wraps the raw Response in SmsSendResponse, readable through
 * response.
 */
package com.galvivo.protocol.authv4

import com.galvivo.core.HiveKeys
import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager
import org.json.JSONObject

internal class SmsSend : AuthV4() {

    /**
     * Assigned only in toResponse; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var response: SmsSendResponse
        private set

    init {
        jsonBody.put(HiveKeys.KEY_appid)
        jsonBody.put(HiveKeys.KEY_player_id)
        jsonBody.put(HiveKeys.KEY_phone_number)
        jsonBody.put(HiveKeys.KEY_phone_code)
        jsonBody.put(HiveKeys.KEY_type)
        jsonBody.put(HiveKeys.KEY_use_api)
    }

    internal override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.AuthV4.smsSend
        return super.toCoreRequest()
    }

    class SmsSendResponse(coreResponse: Response): AuthV4Response(coreResponse) {

        var signature:String = ""
        var data: JSONObject? = null
        init {
            // Only a successful result is parsed; otherwise signature stays empty and data stays
            // null.
            if( isSuccess()) {
                try {
                    val data = contentJSONObject.optJSONObject("data")
                    // A missing "data" object or "signature" field leaves signature as the empty
                    // string.
                    signature = data?.optString("signature") ?: ""
                    this.data = data
                } catch (e: Exception) {
                    Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                    this.resultCode = -1
                    this.resultMsg = "[Exception] $e"
                }
            }
        }
    }

    internal override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = SmsSendResponse(coreResponse)
    }
}
