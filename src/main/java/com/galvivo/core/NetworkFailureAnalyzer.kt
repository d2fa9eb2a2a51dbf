/*
 * Maps a network Throwable to one fixed failure-category string. It checks the thrown exception's
 * type first and falls back to its message text and its cause chain.
 */
package com.galvivo.core

import com.galvivo.core.NetworkFailureAnalyzer.NetworkFailureCase.*
import java.net.ConnectException
import java.net.MalformedURLException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.security.cert.CertPathValidatorException
import java.security.cert.CertificateException
import javax.net.ssl.SSLException
import javax.net.ssl.SSLHandshakeException
import javax.net.ssl.SSLPeerUnverifiedException
import javax.net.ssl.SSLProtocolException

internal object NetworkFailureAnalyzer {

    /**
     * Each value equals the constant's name and is what detectNetworkFailure returns.
     */
    enum class NetworkFailureCase(val value: String) {
        INVALID_URL("INVALID_URL"),
        DNS_FAILED("DNS_FAILED"),
        TIMEOUT("TIMEOUT"),
        CONNECTION_REJECTED("CONNECTION_REJECTED"),
        CERTIFICATE_INVALID("CERTIFICATE_INVALID"),
        SSL_HANDSHAKE_FAILED("SSL_HANDSHAKE_FAILED"),
        UNKNOWN("UNKNOWN")
    }

    fun detectNetworkFailure(t: Throwable): String {
        // The chain includes t itself, so the certificate check also matches when t is a
        // CertificateException.
        val causes = generateSequence(t) { it.cause }.toList()
        // Lowercased so the substring checks are case-insensitive; a null message becomes empty
        // and matches none of them.
        val message = t.message?.lowercase().orEmpty()

        // Branches are tried in order, so the order decides overlaps. An SSLHandshakeException
        // whose cause is a CertificateException yields CERTIFICATE_INVALID, not
        // SSL_HANDSHAKE_FAILED. ConnectException, being a SocketException, lands in
        // CONNECTION_REJECTED.
        return when {

            // 1. URL 파싱
            t is MalformedURLException ->
                INVALID_URL.value

            // 2. DNS
            t is UnknownHostException ->
                DNS_FAILED.value

            // 3. timeout
            t is SocketTimeoutException ->
                TIMEOUT.value

            // 4. 연결 거부
            t is ConnectException ||
            t is SocketException ||
            (t is SSLException && message.contains("software caused connection abort")) ->
                CONNECTION_REJECTED.value

            // 5. 인증서
            t is SSLPeerUnverifiedException ||
            causes.any { it is CertificateException || it is CertPathValidatorException } ->
                CERTIFICATE_INVALID.value

            // 6. SSL 핸드셰이크
            t is SSLProtocolException ||
            t is SSLHandshakeException ->
                SSL_HANDSHAKE_FAILED.value

            // 7. TLS/Protocol 관련 메시지 기반 (보정, fallback 용)
            t is IllegalArgumentException &&
            (message.contains("tls") || message.contains("protocol")) ->
                SSL_HANDSHAKE_FAILED.value

            else -> UNKNOWN.value
        }
    }
}
