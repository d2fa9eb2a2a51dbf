package com.galvivo.protocol.adultconfirm

import com.galvivo.core.Response
import com.galvivo.protocol.authv4.AuthV4

/**
 * Base of the adult-confirm requests: an auth v4 request (a JSON body with the common info),
 * answered with result_code (0 is success) and result_msg.
 */
internal open class AdultConfirm : AuthV4() {

    open class AdultConfirmResponse(coreResponse: Response) : AuthV4Response(coreResponse)
}
