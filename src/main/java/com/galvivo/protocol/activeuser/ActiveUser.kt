/*
 * Sends an encrypted request and checks the encrypted reply. toCoreRequest serialises jsonBody to
 * UTF-8 and stamps a seconds timestamp header. It then stamps an MD5-hex auth header taken from
 * the plain body, and replaces the body with Base64 AES-128 ciphertext. ActiveUserResponse
 * reverses this from the response's own REQ-TIMESTAMP and REQ-AUTHKEY headers before reading errno
 * and error.
 */
package com.galvivo.protocol.activeuser

import com.galvivo.core.Crypto
import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.Result
import com.galvivo.core.StringUtil
import com.galvivo.core.putCI
import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.ProtocolResponse

internal open class ActiveUser : ProtocolRequest()
{
    override fun toCoreRequest(): Request
    {
        //prepare
        jsonBody.putCI()
		// The plain body must be set here first, because both the auth header and the encryption
		// below read coreRequest.body.
		coreRequest.body = jsonBody.toString().toByteArray(Charsets.UTF_8)
	
		// Whole seconds since the epoch as decimal text; this exact string feeds both the header
		// and the key derivation.
		val timeStamp = (System.currentTimeMillis()/1000).toString()
		coreRequest.header.put("REQ-TIMESTAMP", timeStamp)

		// the auth key header is the MD5 hex of the plain body
		Crypto.md5(coreRequest.body)?.let { StringUtil.toHexString(it) }?.let { coreRequest.header.put("REQ-AUTHKEY", it) }
		
		// the AES key is the first 16 hex digits of the MD5 of the timestamp
		val aesKey = Crypto.md5(timeStamp.toByteArray(Charsets.UTF_8))?.let { StringUtil.toHexString(it) }?.substring(0, 16)?.toByteArray(Charsets.UTF_8)
		
		// If encryption or Base64 encoding yields null, the body is left as the plain UTF-8 JSON.
		Crypto.encrypt(Crypto.CryptoType.AES128, aesKey, coreRequest.body)?.let { StringUtil.toBase64Encode(it) }?.let { coreRequest.body = it }
		return super.toCoreRequest()
    }

    /**
     * Intentionally empty; subclasses build their own response objects.
     */
    override fun toResponse(coreResponse: Response)
    {
    }

    open class ActiveUserResponse(coreResponse: Response) : ProtocolResponse(coreResponse)
    {
        /**
         * Stays -1, so isSuccess is false, unless a decrypted body supplies errno >= 0.
         */
        var errno = -1
        var error = ""
        override fun isSuccess(): Boolean =
            errno >= 0

		init {
		
			try
			{	
				if ( coreResponse.isSuccess )
				{
					val timeStamp = coreResponse.header.get("REQ-TIMESTAMP")
					val responseAuthKey = coreResponse.header.get("REQ-AUTHKEY")

					// the AES key is the first 16 hex digits of the MD5 of the timestamp
					val aesKey = Crypto.md5(timeStamp?.toByteArray(Charsets.UTF_8))?.let { StringUtil.toHexString(it) }?.substring(0, 16)?.toByteArray(Charsets.UTF_8)

					// The Base64 content is decoded before decryption; null content passes null
					// input through.
					val decryptedBody = Crypto.decrypt(Crypto.CryptoType.AES128, aesKey, content?.let { StringUtil.toBase64Decode(it) })

					// The body is accepted only when it decrypts and its MD5 hex equals
					// REQ-AUTHKEY, so a missing header never matches.
					if ( decryptedBody != null && responseAuthKey == Crypto.md5(decryptedBody)?.let { StringUtil.toHexString(it) } )
					{
						contentString = String(decryptedBody, Charsets.UTF_8)
					}
					else
					{
						contentString = ""
						result = Result(Result.Code.DecryptionFailed, "decrypt failed.")
					}

					if ( result.isSuccess )
					{
						// getInt throws if errno is absent, and the catch below then keeps errno
						// at -1.
						errno = contentJSONObject.getInt("errno")
						error = contentJSONObject.optString("error")
					}
				}
			} catch (e: Exception) {
				Logger.protocolLog(e.toString(), Logger.LogType.Warning)
				errno = -1
				error = "[Exception] " + e.toString()
			}
        }
    }
}
