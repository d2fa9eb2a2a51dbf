package com.galvivo.core

import com.galvivo.protocol.UrlManager
import org.json.JSONObject

/**
 * The signed-in user's access token (a JWT) and the refresh token that renews it at the login
 * center.
 */
class OauthToken(accessToken: String?, var refreshToken: String? = null) {
    var accessToken: String? = accessToken
        private set

    /** True when the token expires within margin seconds; a token that is no JWT never does. */
    fun isExpire(margin: Int = 0): Boolean =
        accessToken?.let { runCatching { Jwt(it).isExpire(margin) }.getOrDefault(false) } ?: true

    /** Blocking: asks the login center for a new access token. */
    fun refresh(): Boolean {
        val token = refreshToken ?: return false
        val response = Network.sync(Request().apply {
            url = UrlManager.LoginCenter.oauthToken
            contentType = Request.ContentType.JSON
            body = JSONObject().put("refresh_token", token).toString().toByteArray()
        })
        if (!response.isSuccess) return false
        val json = runCatching { JSONObject(String(response.content)) }.getOrNull() ?: return false
        accessToken = json.optStringOrNull("access_token") ?: return false
        json.optStringOrNull("refresh_token")?.let { refreshToken = it }
        return true
    }

    companion object {
        @JvmStatic
        var currentOauthToken: OauthToken? = null
    }
}
