/*
 * Wraps one HTTP request for Volley: the builder supplies the method, URL, body, content type and
 * headers, and Volley reads them through the overrides. The answer's headers are kept before its
 * body is parsed as a string.
 */
package com.drarefen.epos.requests

import com.android.volley.DefaultRetryPolicy
import com.android.volley.NetworkResponse
import com.android.volley.Request
import com.android.volley.Response
import java.util.TreeMap

/**
 * One HTTP request to the cloud, sent through Volley. It keeps the headers of its answer.
 */
class EPRequest internal constructor(
    method: Method,
    url: String,
    private val body: ByteArray?,
    private val contentType: String?,
    private val requestHeaders: Map<String, String>,
    listener: Response.Listener<String>,
    errorListener: Response.ErrorListener
) : UTF8StringRequest(method.volleyMethod, url, listener, errorListener) {

    /**
     * Maps each method to Volley's constant for it.
     */
    enum class Method(internal val volleyMethod: Int) {
        get(Request.Method.GET),
        post(Request.Method.POST),
        put(Request.Method.PUT),
        delete(Request.Method.DELETE)
    }

    enum class Error {
        noConnectionError,
        timeoutError,
        authFailureError,
        serverError,
        networkError,
        parseError,
        unknownError
    }

    /**
     * The headers of the answer, once it came.
     */
    @Volatile
    var responseHeaders: MutableMap<String, String>? = null
        private set

    init {
        // Answers are not cached.
        setShouldCache(false)
        // Waits TIMEOUT_MS for an answer with no retry, so each request is sent once.
        setRetryPolicy(DefaultRetryPolicy(TIMEOUT_MS, 0, 1f))
    }

    /**
     * Returns a copy each time, so a change to the returned map does not touch requestHeaders.
     */
    override fun getHeaders(): MutableMap<String, String> = HashMap(requestHeaders)

    override fun getBody(): ByteArray? = body

    /**
     * Without a content type, Volley's default is used.
     */
    override fun getBodyContentType(): String = contentType ?: super.getBodyContentType()

    override fun parseNetworkResponse(response: NetworkResponse): Response<String> {
        // The map is case-insensitive, so "content-type" finds "Content-Type", and a null header
        // map gives an empty one.
        responseHeaders = TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER).apply { putAll(response.headers.orEmpty()) }
        return super.parseNetworkResponse(response)
    }

    private companion object {
        const val TIMEOUT_MS = 30_000
    }
}
