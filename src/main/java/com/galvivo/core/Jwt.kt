/*
 * Decodes a JWT's header and body into JSON and checks the exp claim; the signature segment is
 * ignored.
 */
package com.galvivo.core

import android.util.Base64
import org.json.JSONObject

class Jwt(jwtEncoded: String) {
    val header: JSONObject
    val body: JSONObject

    init {
        val tokens = jwtEncoded.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        header = JSONObject(getJson(tokens[0]))
        body = JSONObject(getJson(tokens[1]))
    }

    private fun getJson(strEncoded: String): String {
        val decodedBytes = Base64.decode(strEncoded, Base64.URL_SAFE)
        return String(decodedBytes, charset("UTF-8"))
    }

    fun isExpire(margin: Int = 0): Boolean {
        // exp is in seconds, so every term is converted to milliseconds: exp 1000, clock 995000
        // and margin 10 give 1000000−995000−10000 < 0, which counts as expired.
        val isExpired = body.getLong("exp") * 1000 - HiveTime.hiveTimeTimestamp.time - margin * 1000L < 0
        if (isExpired)
            Logger.coreLog("Jwt Expired.", Logger.LogType.Warning)

        return isExpired
    }
}
