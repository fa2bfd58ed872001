/*
 * Wraps the thermostat service's token, gateway discovery and webhook endpoints as stateless
 * request builders, each returning the Int from send(). Token handling covers a GET of the OAUTH2
 * token entry and two POST variants that create a token from JSON credentials. A PUT on the same
 * tokens path refreshes it. The gateway, device and webhook calls put gatewayId and thermostatId
 * in the URL path and send no body.
 */
package com.drarefen.epos.provider.configuration.somfythermostat

import com.drarefen.epos.requests.EPRequest
import com.drarefen.epos.requests.EPRequestBuilder
import org.json.JSONException
import org.json.JSONObject

internal object EPLorvivikThermostatRequest : ILorvivikThermostatRequest {
    override fun getAuthToken(): Int {
        // Unlike every other call here, this path starts with "setup", "externalServices" rather
        // than "config".
        return EPRequestBuilder.create()
            .setMethod(EPRequest.Method.get)
            .setUrl("setup", "externalServices", "somfythermostat", "auth", "tokens", "OAUTH2")
            .send()
    }

    @Throws(JSONException::class)
    override fun authenticateWithCredentials(
        username: String,
        password: String,
        applicationId: String
    ): Int {
        // put can throw JSONException, which the method declares. An empty applicationId leaves
        // the key out.
        val jsonObject = JSONObject().apply {
            put("username", username)
            put("password", password)
            if (applicationId.isNotEmpty()) put("applicationId", applicationId)
        }

        // The JSON content type matches the JSONObject body.
        return EPRequestBuilder.create()
            .setMethod(EPRequest.Method.post)
            .headerContentTypeJsonUtf8()
            .setUrl("config", "somfythermostat", "tokens")
            .setPostData(jsonObject)
            .send()
    }

    @Deprecated(
        message = "Deprecated function by overkiz",
        ReplaceWith("authenticateWithCredentials")
    )
    @Throws(JSONException::class)
    override fun authenticateWithEmailPassword(email: String, password: String): Int {
        // The body uses the "email" key, and no content-type header is set, though the path
        // matches authenticateWithCredentials.
        val jsonObject = JSONObject().apply {
            put("email", email)
            put("password", password)
        }

        return EPRequestBuilder.create()
            .setMethod(EPRequest.Method.post)
            .setUrl("config", "somfythermostat", "tokens")
            .setPostData(jsonObject)
            .send()
    }

    override fun refreshCurrentToken(): Int {
        // PUT with no body on the tokens path that the POST variants use.
        return EPRequestBuilder.create()
            .setMethod(EPRequest.Method.put)
            .setUrl("config", "somfythermostat", "tokens")
            .send()
    }

    override fun discoverGateways(): Int {
        return EPRequestBuilder.create()
            .setMethod(EPRequest.Method.post)
            .setUrl("config", "somfythermostat", "discoverGateways")
            .send()
    }

    override fun discoverGateway(gatewayId: String): Int {
        // Appending gatewayId narrows the discoverGateways path to a single gateway.
        return EPRequestBuilder.create()
            .setMethod(EPRequest.Method.post)
            .setUrl("config", "somfythermostat", "discoverGateways", gatewayId)
            .send()
    }

    override fun discoverDevices(gatewayId: String): Int {
        return EPRequestBuilder.create()
            .setMethod(EPRequest.Method.post)
            .setUrl("config", "somfythermostat", gatewayId, "discoverDevices")
            .send()
    }

    override fun registerWebhook(gatewayId: String, thermostatId: String): Int {
        // registerWebhook and deleteWebhook share one path and differ only by POST versus DELETE.
        return EPRequestBuilder.create()
            .setMethod(EPRequest.Method.post)
            .setUrl("config", "somfythermostat", gatewayId, "webhook", thermostatId)
            .send()
    }

    override fun deleteWebhook(gatewayId: String, thermostatId: String): Int {
        return EPRequestBuilder.create()
            .setMethod(EPRequest.Method.delete)
            .setUrl("config", "somfythermostat", gatewayId, "webhook", thermostatId)
            .send()
    }
}
