/*
 * Sends the Muller configuration requests. Each override builds a new EPRequestBuilder, sets the
 * HTTP method and the URL parts under config and muller, may attach a JSON body, and returns the
 * Int that send() yields. The object has no fields, so calls share no state. It replaces the -1
 * defaults of IMullerProtocolRequest.
 */
package com.drarefen.epos.provider.configuration.muller

import com.drarefen.epos.extension.encodeUtf8
import com.drarefen.epos.requests.EPRequest
import com.drarefen.epos.requests.EPRequestBuilder
import org.json.JSONException
import org.json.JSONObject

internal object EPMullerProtocolRequest : IMullerProtocolRequest {

    /**
     * Uses PUT on the same tokens parts that authenticateWithLogin reaches with POST, so only the
     * method tells the two calls apart; no body is attached.
     */
    override fun startRefreshToken(): Int {
        return EPRequestBuilder.create()
            .setMethod(EPRequest.Method.put)
            .headerContentTypeJsonUtf8()
            .setUrl("config", "muller", "tokens")
            .send()
    }

    override fun startDiscoverGateway(gatewayID: String): Int {
        return EPRequestBuilder.create()
            .setMethod(EPRequest.Method.post)
            .setUrl("config", "muller", "discoverGateway", gatewayID)
            .send()
    }

    override fun startDiscoverGateways(): Int {
        return EPRequestBuilder.create()
            .setMethod(EPRequest.Method.post)
            .setUrl("config", "muller", "discoverGatewaysCandidates")
            .send()
    }

    override fun startDiscoverMullerDevices(gatewayID: String): Int {
        return EPRequestBuilder.create()
            .setMethod(EPRequest.Method.post)
            .setUrl("config", "muller", "gateways", gatewayID, "discoverDevices")
            .send()
    }

    @Throws(JSONException::class)
    override fun startCreateAuthenticationURL(redirectUrl: String, applicationID: String?): Int {
        val requestBuilder = EPRequestBuilder.create()
            .setMethod(EPRequest.Method.post)
            .setUrl("config", "muller", "createAuthenticationURL", redirectUrl.encodeUtf8())
        // A null applicationID sends no body at all. A non-null one sends a single field, e.g.
        // "abc" gives {"applicationId":"abc"}.
        applicationID?.let { appID ->
            val postData = JSONObject()
            postData.put("applicationId", appID)
            requestBuilder.setPostData(postData)
        }
        return requestBuilder.send()
    }

    override fun authenticateWithLogin(login: String, password: String): Int {
        val postData = JSONObject()
        // A failing put is printed and swallowed, so the request still goes out with whatever
        // fields were added before the failure.
        try {
            postData.put("username", login)
            postData.put("password", password)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        return EPRequestBuilder.create()
            .addHeader("Content-Type", "application/json; charset=UTF-8")
            .setMethod(EPRequest.Method.post)
            .setUrl("config", "muller", "tokens")
            .setPostData(postData)
            .send()
    }
}
