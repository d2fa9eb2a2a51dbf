package com.galvivo.core

import java.security.MessageDigest
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

/** Digests and the symmetric cipher of the encrypted request bodies. */
object Crypto {
    enum class CryptoType { AES128 }

    fun md5(data: ByteArray?): ByteArray? = data?.let { MessageDigest.getInstance("MD5").digest(it) }

    fun sha256(data: ByteArray?): ByteArray? = data?.let { MessageDigest.getInstance("SHA-256").digest(it) }

    fun encrypt(type: CryptoType, key: ByteArray?, data: ByteArray?): ByteArray? = run(type, Cipher.ENCRYPT_MODE, key, data)

    fun decrypt(type: CryptoType, key: ByteArray?, data: ByteArray?): ByteArray? = run(type, Cipher.DECRYPT_MODE, key, data)

    // The callers hand over a key and no IV, so the blocks are ciphered on their own (ECB).
    private fun run(type: CryptoType, mode: Int, key: ByteArray?, data: ByteArray?): ByteArray? {
        if (key == null || data == null) return null
        return try {
            Cipher.getInstance("AES/ECB/PKCS5Padding").run {
                init(mode, SecretKeySpec(key, "AES"))
                doFinal(data)
            }
        } catch (e: Exception) {
            Logger.coreLog("Crypto $type $e", Logger.LogType.Warning)
            null
        }
    }
}
