/*
 * Sends the adult-check request to UrlManager.AdultConfirm.adultCheck and turns the reply into an
 * AdultCheckResponse. That response can be read only after toResponse has run.
 */
package com.galvivo.protocol.adultconfirm

import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.optStringOrNull
import com.galvivo.protocol.UrlManager

internal class AdultCheck : AdultConfirm() {

    lateinit var response: AdultCheckResponse
        private set

    override fun toCoreRequest(): Request {
        // Set here before delegating, because AuthV4 fills in the content type and body but not
        // the URL.
        coreRequest.url = UrlManager.AdultConfirm.adultCheck
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = AdultCheckResponse(coreResponse)
    }

    class AdultCheckResponse(coreResponse: Response) : AdultConfirmResponse(coreResponse) {
        var adultCheckResultCode = -1
        var adultCheckResultMsg: String? = null
        var authUrl: String? = null
        var signature: String? = null
        var signatureResultCode: String? = null

        init {
            // The check is on the network result, not on isSuccess, which AuthV4Response ties to
            // result_code 0. So these fields are read even when result_code reports a failure. On
            // a transport failure the code stays -1 and the strings stay null.
            if (result.isSuccess) {
                adultCheckResultCode = contentJSONObject.optInt("adult_check_result_code", -1)
                adultCheckResultMsg = contentJSONObject.optStringOrNull("adult_check_result_msg")
                authUrl = contentJSONObject.optStringOrNull("auth_url")
                signature = contentJSONObject.optStringOrNull("signature")
                signatureResultCode = contentJSONObject.optStringOrNull("signature_result_code")
            }
        }
    }
}
