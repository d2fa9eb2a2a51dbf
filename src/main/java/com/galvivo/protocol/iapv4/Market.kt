/*
 * Leaves the base url, UrlManager.IapV4.market, unchanged and stores each reply in response as a
 * MarketResponse.
 */
package com.galvivo.protocol.iapv4

import com.galvivo.core.Response

class Market : IapV4() {
    override fun toResponse(coreResponse: Response) {
        response = MarketResponse(coreResponse)
    }

    lateinit var response: MarketResponse
        private set

    class MarketResponse(coreResponse: Response) : IapV4Response(coreResponse)
}
