package com.galvivo.core

import android.net.Uri

/**
 * A URL split into its parts. [parameter] holds each query parameter's first value as written in
 * the URL (still encoded: callers decode what they need).
 */
class Scheme(uri: Uri) {
    constructor(url: String) : this(Uri.parse(url))

    val url: String = uri.toString()
    val scheme: String? = uri.scheme
    val host: String? = uri.host
    val path: String? = uri.path
    val parameter: Map<String, String> = LinkedHashMap<String, String>().apply {
        uri.encodedQuery?.split('&')?.forEach {
            val name = it.substringBefore('=')
            if (name.isNotEmpty() && !containsKey(name)) put(name, it.substringAfter('=', ""))
        }
    }

    override fun toString(): String = "Scheme(url=$url, scheme=$scheme, host=$host, path=$path, parameter=$parameter)"
}
