package com.galvivo.core

/** What Network.sync got back for a request: result, status, headers, content and timings. */
class Response(val request: Request, var result: Result) {
    var httpStatusCode: Int = -1
    // Header names are case-insensitive in HTTP, so lookups are too.
    val header: MutableMap<String, String> = java.util.TreeMap(String.CASE_INSENSITIVE_ORDER)
    var content: ByteArray = ByteArray(0)
    var sessionGuid: String = ""
    var sessionIndex: Int = 0
    var dnsIp: String = ""
    var tlsProtocol: String = ""
    var tlsNote: String = ""
    var connectLatency: Long = 0
    var transportLatency: Long = 0
    var responseLatency: Long = 0
    var networkType: String = ""

    val isSuccess: Boolean get() = result.isSuccess

    override fun toString() = "Response(status=$httpStatusCode, $result, url=${request.url})"
}
