package com.torlaza.brandish.network

/**
 * The JVM system property that points every client at another server, given as its scheme and
 * host, e.g. "http://127.0.0.1:8080". Runs and tests set it to the stand-in's address
 * (stubs/server); when it is unset the code's own addresses are used.
 */
const val SERVER_PROPERTY = "brandish.server"

/**
 * Returns [url] with its scheme and host (and port) replaced by the [SERVER_PROPERTY] address when
 * that is set, its path kept; returns [url] unchanged otherwise.
 */
fun serverUrl(url: String): String {
    val server = System.getProperty(SERVER_PROPERTY)?.trimEnd('/')?.ifEmpty { null } ?: return url
    val rest = url.substringAfter("://")
    return if ('/' in rest) server + "/" + rest.substringAfter('/') else server
}
