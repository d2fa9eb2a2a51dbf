/*
 * Fetches the use_pgs flag and maxretrypgs value, with an AES128-encrypted, MD5-checked body in
 * both directions. toCoreRequest lets the base class build the request, adds a seconds timestamp
 * and an MD5 hex of the plain body as headers, then replaces the body with its encrypted Base64
 * form. The reply is decrypted with a key derived from its own REQ-TIMESTAMP header and is
 * accepted only if its MD5 hex matches REQ-AUTHKEY.
 */
package com.galvivo.protocol.socialapi

import com.galvivo.core.Crypto
import com.galvivo.core.HiveKeys
import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.Result
import com.galvivo.core.StringUtil
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager

class DeviceUsePgs: SocialApi() {

    /**
     * Adds the appid and retrypgs keys to jsonBody when the object is built, so they are there
     * before toCoreRequest runs.
     */
    init {
        jsonBody.put(HiveKeys.KEY_appid)
        jsonBody.put(HiveKeys.KEY_retrypgs)
    }
    class DeviceUsePgsResponse(coreResponse: Response): SocialApiResponse(coreResponse) {

        var maxRetryPgs = 1
        var usePgs = false

        init {
            try {
                if (coreResponse.isSuccess) {
                    val timeStamp = coreResponse.header["REQ-TIMESTAMP"]
                    val authKey = coreResponse.header["REQ-AUTHKEY"]
                    // The decryption key is the first 16 hex chars of the MD5 of the timestamp
                    val keyForDecrypt = Crypto.md5(timeStamp?.toByteArray())?.let { StringUtil.toHexString(it) }?.substring(0, 16)?.toByteArray()
                    val decryptedData = Crypto.decrypt(Crypto.CryptoType.AES128, keyForDecrypt, content?.let { StringUtil.toBase64Decode(it) })
                    val decryptedResponse: String? = decryptedData?.let {
                        val digest = Crypto.md5(it)?.let { hash -> StringUtil.toHexString(hash) }
                        // Exact string match, so a different hex case or a missing header gives
                        // null here, which the next block reports as DecryptionFailed.
                        if(authKey == digest) {
                            String(it)
                        } else {
                            null
                        }
                    }
                    decryptedResponse?.let {
                        contentString = it
                    } ?: run {
                        contentString = ""
                        result = Result(Result.Code.DecryptionFailed, "decrypt failed.")
                    }
                    // Fields are parsed only when decryption and the digest check passed;
                    // otherwise errorCode is not assigned in this block.
                    if (result.isSuccess) {
                        errorCode = contentJSONObject.getInt("error_code")
                        errorMsg = contentJSONObject.optString("error_msg")
                        if(isSuccess) {
                            usePgs = contentJSONObject.optBoolean("use_pgs", false)
                            maxRetryPgs = contentJSONObject.optInt("maxretrypgs", 1) //응답이 없을 때의 default값을 1이기를 원해서
                        }
                    }
                }

            } catch (e: Exception) {
                Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                errorCode = -1
                errorMsg = "[Exception] $e"
            }
        }
    }
    lateinit var response: DeviceUsePgsResponse
        private set

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.SocialApi.deviceUsePGS

        super.toCoreRequest()

        // Whole seconds, so for example 5999 ms gives "5"; the same string is sent as
        // REQ-TIMESTAMP and used to derive the AES key.
        val timeStamp = (System.currentTimeMillis() / 1000).toString()

        coreRequest.header["REQ-TIMESTAMP"] = timeStamp
        //권한키 MD5 처리하고 값을 HEX 스트링으로 변경한다.
        Crypto.md5(coreRequest.body)?.let { StringUtil.toHexString(it) }?.let {
            coreRequest.header["REQ-AUTHKEY"] = it
        }

        //본문 요청값 AES128 암호화 처리
        val keyForEncrypt = Crypto.md5(timeStamp.toByteArray())?.let { StringUtil.toHexString(it) }?.substring(0, 16)?.toByteArray()
        val encryptedData = Crypto.encrypt(Crypto.CryptoType.AES128, keyForEncrypt, coreRequest.body)
        encryptedData?.let { StringUtil.toBase64Encode(it) }?.let {
            coreRequest.body = it
        }

        return coreRequest
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = DeviceUsePgsResponse(coreResponse)
    }
}
