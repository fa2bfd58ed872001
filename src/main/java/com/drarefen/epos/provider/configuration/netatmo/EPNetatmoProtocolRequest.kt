/*
 * Sends the Netatmo configuration requests, including a separate set of calls for Home Coach
 * gateways and devices. Each override builds a new EPRequestBuilder, sets the HTTP method and the
 * URL parts under config and netatmo, and returns the Int from send(). Only the authentication URL
 * call can attach a JSON body, and only the token refresh sets a JSON content type. The object
 * holds no fields, and it replaces the -1 defaults of INetatmoProtocolRequest.
 */
package com.drarefen.epos.provider.configuration.netatmo

import com.drarefen.epos.extension.encodeUtf8
import com.drarefen.epos.requests.EPRequest
import com.drarefen.epos.requests.EPRequestBuilder
import org.json.JSONException
import org.json.JSONObject

internal object EPNetatmoProtocolRequest : INetatmoProtocolRequest {

    /**
     * Uses PUT rather than POST on the tokens parts, and no body is attached.
     */
    override fun startRefreshToken(): Int {
        return EPRequestBuilder.create()
            .setMethod(EPRequest.Method.put)
            .headerContentTypeJsonUtf8()
            .setUrl("config", "netatmo","tokens")
            .send()
    }

    override fun startDiscoverGateway(gatewayId: String): Int {
        return EPRequestBuilder.create()
            .setMethod(EPRequest.Method.post)
            .setUrl("config", "netatmo", "discoverGateway", gatewayId)
            .send()
    }

    override fun startDiscoverHomeCoachGateway(gatewayId: String): Int {
        return EPRequestBuilder.create()
            .setMethod(EPRequest.Method.post)
            .setUrl("config", "netatmo", "discoverHomeCoachGateway", gatewayId)
            .send()
    }

    override fun startDiscoverGateways(): Int {
        return EPRequestBuilder.create()
            .setMethod(EPRequest.Method.post)
            .setUrl("config", "netatmo", "discoverGatewaysCandidates")
            .send()
    }

    /**
     * Posts to discoverHomeCoachsCandidates, the Home Coach counterpart of the
     * discoverGatewaysCandidates call above.
     */
    override fun startHomeCoachDiscoverGateways(): Int {
        return EPRequestBuilder.create()
            .setMethod(EPRequest.Method.post)
            .setUrl("config", "netatmo", "discoverHomeCoachsCandidates")
            .send()
    }

    override fun startDiscoverNetatmoDevices(gatewayId: String): Int {
        return EPRequestBuilder.create()
            .setMethod(EPRequest.Method.post)
            .setUrl("config", "netatmo", "gateways", gatewayId, "discoverDevices")
            .send()
    }

    /**
     * Uses the same gateways and gatewayId prefix as startDiscoverNetatmoDevices, but the last
     * part is the singular discoverHomeCoachDevice.
     */
    override fun startDiscoverHomeCoachDevices(gatewayId: String): Int {
        return EPRequestBuilder.create()
            .setMethod(EPRequest.Method.post)
            .setUrl("config", "netatmo", "gateways", gatewayId, "discoverHomeCoachDevice")
            .send()
    }

    @Throws(JSONException::class)
    override fun startCreateAuthenticationURL(redirectUrl: String, applicationId: String?): Int {
        val requestBuilder = EPRequestBuilder.create()
            .setMethod(EPRequest.Method.post)
            .setUrl("config", "netatmo", "createAuthenticationURL", redirectUrl.encodeUtf8())
        // A null applicationId sends no body. A non-null one, even an empty one, sends
        // {"applicationId": value}, whereas the OGCP variant drops empty ids.
        applicationId?.let { appID ->
            val postData = JSONObject()
            postData.put("applicationId", appID)
            requestBuilder.setPostData(postData)
        }
        return requestBuilder.send()
    }

    /**
     * Posts with no body, so the gateway is identified only by its id in the URL parts.
     */
    override fun addOrUpdateWebhook(gatewayId: String): Int {
        return EPRequestBuilder.create()
            .setMethod(EPRequest.Method.post)
            .setUrl("config", "netatmo", "gateways", gatewayId, "addOrUpdateWebhook")
            .send()
    }
}
