package com.drarefen.epos.requests

import com.drarefen.epos.requests.postData.EPPostDataOpenDoors
import org.json.JSONObject

/**
 * Builds a request to the cloud and sends it. send() gives the request's id, -1 when it could not be sent;
 * its answer comes to the EPRequestManager listeners.
 */
class EPRequestBuilder private constructor() {

    internal var method = EPRequest.Method.get
        private set
    internal var segments: List<String> = emptyList()
        private set
    internal var postData: String? = null
        private set
    internal val headers = LinkedHashMap<String, String>()
    internal val parameters = LinkedHashMap<String, String>()

    fun setMethod(method: EPRequest.Method) = apply { this.method = method }

    /**
     * The path under the base URL and base path, one segment an argument.
     */
    fun setUrl(vararg segments: String) = apply { this.segments = segments.toList() }

    fun setPostData(json: JSONObject) = apply { postData = json.toString() }

    fun setPostData(data: String?) = apply { postData = data }

    fun setPostData(data: EPPostDataOpenDoors) = setPostData(data.toPostData())

    fun addHeader(name: String, value: String) = apply { headers[name] = value }

    /**
     * A query parameter for get and delete, a form field for post and put without post data.
     */
    fun addParameter(name: String, value: String) = apply { parameters[name] = value }

    fun headerContentTypeJsonUtf8() = addHeader(CONTENT_TYPE, "application/json; charset=UTF-8")

    fun headerContentTypeUrlEncodedUtf8() = addHeader(CONTENT_TYPE, "application/x-www-form-urlencoded; charset=UTF-8")

    fun send(): Int = EPRequestManager.getInstance().send(this)

    companion object {
        internal const val CONTENT_TYPE = "Content-Type"

        @JvmStatic
        fun create() = EPRequestBuilder()
    }
}
