/*
 * Posts to UrlManager.IapV4.finalizePurchase and keeps the parsed reply in response once
 * toResponse has run.
 */
package com.galvivo.protocol.iapv4

import com.galvivo.core.Response
import com.galvivo.protocol.UrlManager

class FinalizePurchase : IapV4() {
    override val url: String get() = UrlManager.IapV4.finalizePurchase

    override fun toResponse(coreResponse: Response) {
        response = FinalizePurchaseResponse(coreResponse)
    }

    lateinit var response: FinalizePurchaseResponse
        private set

    class FinalizePurchaseResponse(coreResponse: Response) : IapV4Response(coreResponse)
}
