package com.galvivo.protocol.iapv4

import com.galvivo.core.Response
import com.galvivo.protocol.UrlManager

/** Pre-purchase, purchase and post-purchase: the body's api field tells them apart. */
class Purchase : IapV4() {
    override val url: String get() = UrlManager.IapV4.purchase

    override fun toResponse(coreResponse: Response) {
        response = IapV4Response(coreResponse)
    }

    lateinit var response: IapV4Response
        private set
}
