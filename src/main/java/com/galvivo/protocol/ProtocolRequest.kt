/*
 * Base request type: collects headers in a core Request and parameters in a JSON body, and keeps
 * an OAuth token whose access token is sent as a header. Protocol calls toCoreRequest before each
 * send and toResponse with the final response; subclasses override both.
 */
package com.galvivo.protocol

import com.galvivo.core.HiveKeys
import com.galvivo.core.OauthToken
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.core.putCheck
import org.json.JSONObject

open class ProtocolRequest {

    /**
     * Every instance starts with a fixed agent header and with sendObserver set.
     */
    val coreRequest = Request().apply {
        header.put("HiveProtocol-Agent", "Hive_Protocol_v26.3.2")
        sendObserver = true
    }

    /**
     * The base toCoreRequest copies this body only into logBody, so sending it is left to
     * subclasses.
     */
    protected val jsonBody = JSONObject()

    private var oauthToken: OauthToken? = null

    init {
        // Takes the global token at construction; a later reassignment of currentOauthToken is not
        // picked up.
        setOauthToken(OauthToken.currentOauthToken)
    }

    internal fun hasParam(key: HiveKeys) = jsonBody.has(key.value)

    internal fun hasParam(name: String) = jsonBody.has(name)

    /**
     * 남은 유효시간이 margin 이하이면 만료된 것으로 처리
     */
    internal fun isExpireOauthToken(margin: Int = 0) = oauthToken?.isExpire(margin) ?: false

    internal fun isNull(key: HiveKeys) = jsonBody.isNull(key.value)

    internal fun isNull(name: String) = jsonBody.isNull(name)

    /**
     * Refreshes the held token in place. On failure, or with no token, the token and its header
     * are removed and false is returned.
     */
    internal fun refreshOauthToken(): Boolean {
        val newToken = oauthToken?.let {
            if (it.refresh()) {
                it
            } else {
                null
            }
        }
        setOauthToken(newToken)
        return oauthToken != null
    }

    internal fun setHeader(key: HiveKeys, value: String) {
        setHeader(key.value, value)
    }

    internal fun setHeader(name: String, value: String) {
        coreRequest.header.put(name, value)
    }

    /**
     * A token whose accessToken is null counts as no token, and its header is removed.
     */
    internal fun setOauthToken(token: OauthToken?) {
        token?.accessToken?.let {
            oauthToken = token
            setHeader(HiveKeys.KEY_X_Access_Token, it)
        } ?: run {
            oauthToken = null
            coreRequest.header.remove(HiveKeys.KEY_X_Access_Token.value)
        }
    }

    internal fun setParam(name: String, value: Any?) {
        jsonBody.putCheck(name, value)
    }

    internal fun setParam(key: HiveKeys, value: Any?) {
        jsonBody.put(key, value)
    }

    internal open fun toCoreRequest(): Request {
        // If toString(4) throws, the error is swallowed and logBody keeps its previous value.
        coreRequest.runCatching { logBody = jsonBody.toString(4) }
        return coreRequest
    }

    /**
     * The base class ignores the response.
     */
    internal open fun toResponse(coreResponse: Response) {
    }

    override fun toString(): String {
        return coreRequest.toString()
    }
}
