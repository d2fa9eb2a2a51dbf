/*
 * Sends the devices-actions request to UrlManager.AdultConfirm.devicesActions and parses the
 * signature fields of its reply into response.
 */
package com.galvivo.protocol.adultconfirm

import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.optStringOrNull
import com.galvivo.protocol.UrlManager

internal class DevicesActions : AdultConfirm() {

    /**
     * Because this is lateinit, reading it before toResponse throws.
     */
    lateinit var response: DevicesActionsResponse
        private set

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.AdultConfirm.devicesActions
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = DevicesActionsResponse(coreResponse)
    }

    class DevicesActionsResponse(coreResponse: Response) : AdultConfirmResponse(coreResponse) {
        var signature: String? = null
        var signatureResultCode: String? = null

        init {
            // Read whenever the network call succeeded, whatever result_code says. When the call
            // failed, both fields stay null.
            if (result.isSuccess) {
                signature = contentJSONObject.optStringOrNull("signature")
                signatureResultCode = contentJSONObject.optStringOrNull("signature_result_code")
            }
        }
    }
}
