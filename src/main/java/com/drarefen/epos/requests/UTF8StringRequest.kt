/*
 * A Volley string request that labels its body as JSON and decodes each response using the charset
 * named in the response headers, with UTF-8 when none is named.
 */
package com.drarefen.epos.requests

import com.android.volley.NetworkResponse
import com.android.volley.Response
import com.android.volley.toolbox.HttpHeaderParser
import com.android.volley.toolbox.StringRequest

import java.nio.charset.Charset

open class UTF8StringRequest(method: Int,url: String,listener: Response.Listener<String>,errorListener: Response.ErrorListener)
    : StringRequest(method,url,listener,errorListener) {

        override fun getBodyContentType(): String {
            // The charset comes from Volley's paramsEncoding, which defaults to UTF-8.
            return "application/json; charset=$paramsEncoding"
        }

        override fun parseNetworkResponse(response: NetworkResponse): Response<String> {
            val parsed: String = try {
                String(response.data, Charset.forName(HttpHeaderParser.parseCharset(response.headers, "UTF-8")))
            } catch (e: IllegalArgumentException) {
                // An unknown or malformed charset name falls back to the platform default charset.
                String(response.data)
            }
            // Cache headers are parsed so Volley can store and reuse the decoded string.
            return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response))
        }
    }
