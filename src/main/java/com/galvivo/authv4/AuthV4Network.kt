/*
 * Maps a protocol response to a ResultAPI: success, a failed transport as -5 with the HTTP status,
 * or any other answer as -8 with the raw body.
 */
package com.galvivo.authv4

import com.galvivo.ResultAPI
import com.galvivo.protocol.ProtocolResponse

/** The auth v4 requests' answers as the game's results. */
object AuthV4Network {
    fun toResultAPI(response: ProtocolResponse): ResultAPI = when {
        response.isSuccess -> ResultAPI()
        response.result.isFailure -> ResultAPI(-5, ResultAPI.Code.AuthV4NetworkError, "${response.result.message}(HttpStatus:${response.httpStatusCode})")
        else -> ResultAPI(-8, ResultAPI.Code.AuthV4InvalidServerResponse, response.contentString)
    }
}
