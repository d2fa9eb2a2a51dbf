/*
 * Requests the di_hash value from UrlManager.AdultConfirm.diHash, and toResponse stores the parsed
 * reply in response.
 */
package com.galvivo.protocol.adultconfirm

import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.optStringOrNull
import com.galvivo.protocol.UrlManager

internal class DiHash : AdultConfirm() {

    lateinit var response: DiHashResponse
        private set

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.AdultConfirm.diHash
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = DiHashResponse(coreResponse)
    }

    class DiHashResponse(coreResponse: Response) : AdultConfirmResponse(coreResponse) {
        var diHash: String? = null

        init {
            // Only a successful network result is parsed, so diHash stays null on a transport
            // failure. result_code is judged separately, through isSuccess.
            if (result.isSuccess) {
                diHash = contentJSONObject.optStringOrNull("di_hash")
            }
        }
    }
}
