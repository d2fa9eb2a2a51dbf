/*
 * Base class for provision calls, which encrypts and signs each request body and decrypts and
 * checks each reply. Subclasses fill jsonBody and then call this toCoreRequest. It adds putCI,
 * serialises the body, sets a TIMESTAMP header in seconds, and sets SIGNATURE to the hex SHA-256
 * of the plaintext. It then replaces the body with the Base64 form of its AES-128 encryption. The
 * key is the first 16 hex characters of the SHA-256 of the timestamp string, and ProvisionResponse
 * derives its key the same way from the server's timestamp.
 */
package com.galvivo.protocol.provision

import com.galvivo.core.Crypto
import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.Result
import com.galvivo.core.StringUtil.toBase64Decode
import com.galvivo.core.StringUtil.toBase64Encode
import com.galvivo.core.StringUtil.toHexString
import com.galvivo.core.putCI
import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.ProtocolResponse
import java.util.Locale

open class Provision : ProtocolRequest() {
    override fun toCoreRequest(): Request {
        jsonBody.apply {
            putCI()
        }

        // The signature is taken from this plaintext before encryption, so it must be computed
        // before the body is replaced.
        coreRequest.body = jsonBody.toString().toByteArray()
        // Integer division truncates, so 1234567 ms becomes "1234".
        val currentTime = (System.currentTimeMillis() / 1000).toString()	// seconds
        coreRequest.header["TIMESTAMP"] = currentTime
        Crypto.sha256(coreRequest.body)?.toHexString()?.let {
            coreRequest.header["SIGNATURE"] = it
        }
        coreRequest.header["ISCRYPT"] = "1"

        // AES key: first 16 hex chars of the SHA-256 of the timestamp
        Crypto.encrypt(Crypto.CryptoType.AES128,
            Crypto.sha256(currentTime.toByteArray())?.toHexString()?.substring(0,16)?.toByteArray(), coreRequest.body)?.toBase64Encode()?.let {
            // The body is replaced only when encryption returns a result.
            coreRequest.body = it
        }

        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {}

    open class ProvisionResponse(coreResponse: Response) : ProtocolResponse(coreResponse) {
        /**
         * Stays -1 unless the HTTP call, decryption, signature match and result_code parsing all
         * succeed.
         */
        var resultCode: Int = -1
        var resultMsg: String = ""

        init {
            // if success http request
            if (coreResponse.isSuccess) {
                try {

                    // Reads the uppercase header first and falls back to the lowercase name when
                    // it is missing or blank.
                    val responseTime = coreResponse.header["TIMESTAMP"].let {
                        if (it.isNullOrBlank()) {
                            coreResponse.header["timestamp"]
                        } else {
                            it
                        }
                    }

                    val responseSignature = coreResponse.header["SIGNATURE"].let {
                        if (it.isNullOrBlank()) {
                            coreResponse.header["signature"]
                        } else {
                            it
                        }
                    }

                    val decryptedContent = Crypto.decrypt(
                        Crypto.CryptoType.AES128,
                        Crypto.sha256(responseTime?.toByteArray())?.toHexString()?.substring(0,16)?.toByteArray(),
                        content?.toBase64Decode()
                    )
                    val contentSignature =  decryptedContent?.let { Crypto.sha256(it) }?.toHexString()

                    // check result
                    if (decryptedContent != null && responseSignature == contentSignature) {
                        contentString = decryptedContent.toString(Charsets.UTF_8)
                    } else {
                        contentString = ""
                        result = Result(Result.Code.DecryptionFailed, "decrypt failed.")
                    }
                    if (result.isSuccess) {
                        // getInt throws when result_code is missing or not a number, and the catch
                        // below then sets resultCode to -1.
                        resultCode = contentJSONObject.getInt("result_code")
                        resultMsg = contentJSONObject.optString("result_msg")
                    }
                } catch (e: Exception) {
                    Logger.protocolLog("$e", Logger.LogType.Warning)
                    resultCode = -1
                    resultMsg = "[Exception] $e"
                }
            }
        }

        // MARK: - Utility
        open fun convertProvisionFlagResponse(data: String?): Boolean {
            // The comparison ignores case through Locale.ROOT, so "T" is true. "yes", an empty
            // string and null are all false.
            return when (data?.lowercase(Locale.ROOT)) {
                "true", "t", "1", "y" -> true
                else -> false
            }
        }

        /**
         * Success means the server's result_code is 0, which is a separate check from HTTP
         * success.
         */
        override fun isSuccess(): Boolean {
            return resultCode == 0
        }
    }
}
