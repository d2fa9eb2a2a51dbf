/*
 * Converts bytes to lowercase hex or to single-line Base64 and back; the extensions only forward
 * to the plain functions under Java-friendly names.
 */
package com.galvivo.core

import android.util.Base64

/** Hex and Base64 forms of bytes, as plain functions and as ByteArray extensions. */
object StringUtil {
    /**
     * Each byte gives two digits, e.g. -1 gives "ff".
     */
    fun toHexString(bytes: ByteArray): String = bytes.joinToString("") { "%02x".format(it) }

    fun toBase64Encode(bytes: ByteArray): ByteArray = Base64.encode(bytes, Base64.NO_WRAP)

    /**
     * Malformed Base64 gives null instead of throwing.
     */
    fun toBase64Decode(bytes: ByteArray): ByteArray? = runCatching { Base64.decode(bytes, Base64.NO_WRAP) }.getOrNull()

    @JvmName("hexOf")
    fun ByteArray.toHexString(): String = toHexString(this)

    @JvmName("base64EncodeOf")
    fun ByteArray.toBase64Encode(): ByteArray = toBase64Encode(this)

    @JvmName("base64DecodeOf")
    fun ByteArray.toBase64Decode(): ByteArray? = toBase64Decode(this)
}
