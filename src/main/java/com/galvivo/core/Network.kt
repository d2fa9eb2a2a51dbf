/*
 * Sends one blocking HTTP or HTTPS request described by a Request and returns a Response rather
 * than throwing. Network.sync presets the Response to Failed, opens an HttpURLConnection, applies
 * method, timeouts and headers, writes any body, then reads status, headers and a possibly
 * compressed body. Each exception type maps to a result code and a failure note. The finally block
 * fills in latencies and network type before disconnecting, and the shared observer sees the
 * finished response last.
 */
package com.galvivo.core

import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.SocketTimeoutException
import java.net.URL
import java.util.zip.GZIPInputStream
import java.util.zip.Inflater
import java.util.zip.InflaterInputStream

import javax.net.ssl.HostnameVerifier
import javax.net.ssl.HttpsURLConnection

import kotlin.math.abs
import kotlin.text.Charsets

/**
 * Summary: A common network class
 *
 *  ## Usage
 *
 *  ### GET method
 *  ```
 *  Network.sync(
 *      Request(
 *          url = "https://host.example/request/url",
 *          method = Request.MethodType.GET
 *      )
 *  )
 *  ```
 *  ### POST method
 *  ```
 *  Network.sync(
 *      Request(
 *          url = "https://host.example/request/url",
 *          method = Request.MethodType.POST,
 *          contentType = Request.ContentType.JSON,
 *          body = "{\"user_id\":\"user_1\"}".toByteArray()
 *      )
 *  )
 *  ```
 */
object Network {

    /**
     * Converts a nanoTime span to whole milliseconds by truncating division, so 2,999,999 ns gives
     * 2 ms. abs keeps the result non-negative if the arguments arrive in either order.
     */
    private fun elapsedMilliTime(t0: Long, t1: Long = System.nanoTime()): Long {
        return abs(t1 - t0) / 1000000
    }

    /**
     * Declared on Request so that each request's own printNetworkLog flag decides whether its
     * lines reach Logger.coreLog.
     */
    private fun Request.syncLog(msg: String, type: Logger.LogType = Logger.LogType.Debug) {
        if (this.printNetworkLog) {
            Logger.coreLog(msg, type)
        }
    }

    /**
     * A single process-wide hook that sync calls once per request, whether the request succeeded
     * or not. Null means nothing is notified.
     */
    internal var observer: ((Response) -> Unit)? = null

    /**
     * This function sends a synchronous HTTP request to the specified URL.
     * Failures are not thrown; they are reported through the result of the returned response.
     *
     * @param request The `Request` object that contains the URL and request details.
     * @return A `Response` object containing the result of the request.
     *
     * Usage:
     * ```
     * val request = Request(
     *     url = "https://host.example",
     *     method = Request.MethodType.GET
     * )
     * val response = sync(request)
     * if (response.result.code == Result.Code.Success) {
     *     println("Success: ${response.result}")
     * } else {
     *     println("Error: ${response.result.message}")
     * }
     * ```
     */
    fun sync(request: Request): Response {
        // The result starts as Failed, so any path that never reaches the 200 check reports
        // failure unless a catch branch sets its own code.
        val response = Response(
            request = request,
            result = Result(Result.Code.Failed)
        ).apply {
            this.sessionGuid = NetworkSessionDelimiter.currentSessionGuid()
            // Session fields are stamped before any network work, so the index advances even when
            // a request fails on a bad URL.
            this.sessionIndex = NetworkSessionDelimiter.incrementAndGetSessionIndex()
        }

        val requestIdentity = request.hashCode()
        val connectionStartTime = System.nanoTime()
        request.syncLog(msg = "Network [$requestIdentity] Start network sync. $request")
        var connectionEndedTime = -1L
        var connection: HttpURLConnection? = null
        try {
            val url = URL(request.url)

            // Capture DNS Resolved IP
            try {
                // A separate lookup kept only for diagnostics. Its failure is swallowed so it
                // never aborts the request.
                response.dnsIp = java.net.InetAddress.getByName(url.host).hostAddress ?: "unknown"
            } catch (e: Exception) {
                response.dnsIp = "unknown"
            }

            connection = (url.openConnection() as HttpURLConnection)

            if (connection is HttpsURLConnection) {
                // Runs during the TLS handshake, so tlsProtocol and tlsNote are filled only when
                // an HTTPS handshake reaches the hostname check. It answers with the default
                // verifier's verdict and also requires a still-valid session.
                connection.hostnameVerifier = HostnameVerifier { hostname, sslSession ->
                    // Capture TLS details and update response
                    response.tlsProtocol = sslSession.protocol ?: "unknown"
                    response.tlsNote = sslSession.cipherSuite ?: "unknown"
                    val verified = sslSession.isValid &&
                            HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, sslSession)
                    request.syncLog(msg = "Network [$requestIdentity] ($hostname) host verifier: $verified")
                    verified
                }
            }

            connection.run {
                requestMethod = request.method.value
                useCaches = false
                instanceFollowRedirects = true
                // Timeouts are given in seconds and converted, so 30 becomes 30000 ms.
                // HttpURLConnection treats 0 as no timeout.
                readTimeout = request.readTimeoutSeconds * 1000
                connectTimeout = request.connectTimeoutSeconds * 1000
                // Set request headers
                request.header.entries.forEach { headerEntry ->
                    setRequestProperty(headerEntry.key, headerEntry.value)
                }
                // Added after the caller's headers, so a Content-Type already in request.header
                // gets a second value instead of being replaced.
                addRequestProperty("Content-Type", request.contentType.value)
                addRequestProperty("Connection", "close")
                addRequestProperty("HiveCore-Agent", "Hive_Core_v26.3.2")
            }

            when (request.method) {
                Request.MethodType.GET -> {
                    connection.doOutput = false
                }
                else -> {
                    // Fixed-length mode must be set before outputStream is opened. Opening that
                    // stream already connects, so the later connect() call has no further effect
                    // for these methods.
                    connection.setFixedLengthStreamingMode(request.body.size)
                    connection.doOutput = true
                    connection.outputStream.use { it.write(request.body); it.flush() }
                }
            }

            // Connect to the server
            connection.connect()

            // Process the response
            response.apply {
                // Reading responseCode makes the request complete and can throw, which is why
                // connectionEndedTime is set only after it.
                this.httpStatusCode = connection.responseCode
                this.result.message = connection.responseMessage
            }

            connectionEndedTime = System.nanoTime()
            request.syncLog("Network [$requestIdentity] response [HttpStatusCode] : ${response.httpStatusCode}" +
                    " [Message] : ${response.result.message}")

            // Only exactly 200 counts as success. A 201 or 204 keeps Failed while still carrying
            // its status and body.
            if (response.httpStatusCode == 200) {
                response.result.code = Result.Code.Success // Set default result code with success.
            }

            // Retrieve and store response headers
            connection.headerFields.entries.forEach { entry ->
                if (entry.key != null)
                    // The status line comes back under a null key, which is why that key is
                    // skipped. For repeated headers only the first value is kept.
                    response.header[entry.key!!] = entry.value[0]
            }

            request.syncLog("Network [$requestIdentity] response [Header Fields] : ${connection.headerFields}")


            request.syncLog("Network [$requestIdentity] response [Content Encoding Type] : ${connection.contentEncoding}")

            // Read the response body data
            val content = runCatching {
                // A null contentEncoding makes both equals checks false, so the raw stream is
                // used. Inflater(false) expects zlib-wrapped deflate data.
                when {
                    connection.contentEncoding.equals("gzip", true) -> {
                        GZIPInputStream(connection.inputStream)
                    }
                    connection.contentEncoding.equals("deflate", true) -> {
                        InflaterInputStream(connection.inputStream, Inflater(false))
                    }
                    else -> {
                        connection.inputStream
                    }
                }
            }.getOrElse {
                request.syncLog("Network [$requestIdentity] response [ErrorStream] : $it")
                connection.errorStream
            }?.buffered()?.use { it.readBytes() } ?: ByteArray(0)

            // Only the log text is decoded; response.content keeps the raw bytes. JSON uses the
            // platform default charset, while the text types use UTF-8.
            request.syncLog("Network [$requestIdentity] response [Content] : \n" + when (connection.contentType) {
                null -> {
                    "No Content Type"
                }
                else -> {
                    when (true) {
                        connection.contentType?.contains("text/plain", ignoreCase = true) -> {
                            String(content, charset = Charsets.UTF_8)
                        }
                        connection.contentType?.contains("text/html", ignoreCase = true) -> {
                            String(content, charset = Charsets.UTF_8)
                        }
                        connection.contentType?.contains("json", ignoreCase = true) -> {
                            String(content)
                        }
                        else -> {
                            "Can't human-readable content type: ${connection.contentType}"
                        }
                    }
                }
            })
            response.content = content

        } catch (e: IllegalArgumentException) {
            val msg = "Network [$requestIdentity] IllegalArgumentException(${request.url}) : $e"
            response.result.code = Result.Code.InvalidParameters
            response.result.message = msg
            request.syncLog(msg, Logger.LogType.Error)

            // Capture network failure info
            response.tlsNote = NetworkFailureAnalyzer.detectNetworkFailure(e)

        } catch (e: MalformedURLException) {
            val msg = "Network [$requestIdentity] Invalid Url(${request.url}) : $e"
            response.result.code = Result.Code.InvalidParameters
            response.result.message = msg
            request.syncLog(msg, Logger.LogType.Error)

            // Capture network failure info
            response.tlsNote = NetworkFailureAnalyzer.detectNetworkFailure(e)

        } catch (e: SocketTimeoutException) {
            val msg = "Network [$requestIdentity] SocketTimeoutException(${request.url}) : $e"
            response.result.code = Result.Code.Timeout
            response.result.message = msg
            request.syncLog(msg, Logger.LogType.Error)

            // Capture network failure info
            response.tlsNote = NetworkFailureAnalyzer.detectNetworkFailure(e)

        } catch (e: Exception) {
            val msg = "Network [$requestIdentity] Exception(${request.url}) : $e"
            response.result.code = Result.Code.Unknown
            // Unlike the branches above, this branch appends to the existing message, which may
            // already hold the server's responseMessage.
            response.result.message += " $msg"
            request.syncLog(msg, Logger.LogType.Error)

            // Capture network failure info
            response.tlsNote = NetworkFailureAnalyzer.detectNetworkFailure(e)

        } catch (e: Throwable) {
            // Also catches errors that are not Exceptions, so sync still returns a Response for
            // them.
            val msg = "Network [$requestIdentity] Throwable(${request.url}) : $e"
            response.result.code = Result.Code.Unknown
            response.result.message += " $msg"
            request.syncLog(msg, Logger.LogType.Error)

            // Capture network failure info
            response.tlsNote = NetworkFailureAnalyzer.detectNetworkFailure(e)

        } finally {
            val now = System.nanoTime()

            // If the failure came before the status was read, the end time becomes now.
            // connectLatency is then the whole duration and transportLatency is 0.
            if (connectionEndedTime == -1L) {
                connectionEndedTime = now
            }
            response.apply {
                // connectLatency runs from start to the status read, and transportLatency from the
                // status read to here. responseLatency is the whole span, which can differ from
                // their sum by 1 ms because each value is truncated.
                this.connectLatency = elapsedMilliTime(connectionStartTime, connectionEndedTime)
                this.transportLatency = elapsedMilliTime(connectionEndedTime, now)
                this.responseLatency = elapsedMilliTime(connectionStartTime, now)
                this.networkType = Platform.readNetworkType()
            }

            try {
                // Runs on every path. connection is still null only when the failure happened
                // before openConnection.
                connection?.disconnect()
            } catch (e: Exception) {
                // Ignore error
            }
        }

        request.syncLog(msg = "Network [$requestIdentity] network connectLatency: ${response.connectLatency} ms.")
        request.syncLog(msg = "Network [$requestIdentity] network transportLatency: ${response.transportLatency} ms.")
        request.syncLog(msg = "Network [$requestIdentity] network sync ended. It took ${response.responseLatency} ms.")

        // Invoked on the caller's thread, after every field, latencies included, has been set.
        observer?.invoke(response)

        return response
    }
}
