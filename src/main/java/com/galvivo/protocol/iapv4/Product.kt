/*
 * Posts to UrlManager.IapV4.product. toResponse keeps the reply as a plain IapV4Response, which
 * can be read from response only afterwards.
 */
package com.galvivo.protocol.iapv4

import com.galvivo.core.Response
import com.galvivo.protocol.UrlManager

class Product : IapV4() {
    override val url: String get() = UrlManager.IapV4.product

    override fun toResponse(coreResponse: Response) {
        response = IapV4Response(coreResponse)
    }

    lateinit var response: IapV4Response
        private set
}
