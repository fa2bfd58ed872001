/*
 * Builds and sends the Open Doors configuration requests through EPRequestBuilder. Each method
 * creates a fresh builder, sets the HTTP method, path segments, headers and body, and returns the
 * Int that send() yields. The token and authentication-URL calls send JSON bodies. The discovery
 * calls come in pairs that hit the same path but carry autoCreateDevices and withGuests either as
 * an EPPostDataOpenDoors body or as added parameters. The object keeps no state, so its calls have
 * no required order.
 */
package com.drarefen.epos.provider.configuration.openDoors

import com.drarefen.epos.extension.encodeUtf8
import com.drarefen.epos.requests.EPRequest
import com.drarefen.epos.requests.EPRequestBuilder
import com.drarefen.epos.requests.postData.EPPostDataOpenDoors
import org.json.JSONException
import org.json.JSONObject

internal object EPOpenDoorsProtocolRequest : IOpenDoorsProtocolRequest {

    /**
     * An authentication token for Open Doors api.
     */
    override fun startOpenDoorsDiscoverWithLogin(
        login: String,
        password: String,
        applicationId: String
    ): Int {
        // An empty applicationId leaves the key out of the body, so "" is never sent; login and
        // password are added even when empty.
        val jsonObject = JSONObject().apply {
            putOpt("username", login)
            putOpt("password", password)
            if (applicationId.isNotEmpty()) putOpt("applicationId", applicationId)
        }

        // The JSON content-type header matches the JSONObject body given to setPostData.
        return EPRequestBuilder.create()
            .setMethod(EPRequest.Method.post)
            .headerContentTypeJsonUtf8()
            .setUrl("config", "opendoors", "tokens")
            .setPostData(jsonObject)
            .send()
    }

    /**
     * An authentication URL for Open Doors api.
     */
    @Throws(JSONException::class)
    override fun startCreateAuthenticationUrl(
        redirectURL: String,
        applicationID: String?
    ): Int {
        // redirectURL passes through encodeUtf8 before it becomes the last path segment after
        // createAuthenticationURL.
        val requestBuilder = EPRequestBuilder.create()
            .setMethod(EPRequest.Method.post)
            .setUrl(
                "config",
                "opendoors",
                "createAuthenticationURL",
                redirectURL.encodeUtf8()
            )

        // A null applicationID sends the POST with no body and no content-type header. Unlike the
        // login call, an empty string is still sent as "applicationId": "".
        applicationID?.let { appId ->
            requestBuilder.setPostData(
                JSONObject().apply {
                    put("applicationId", appId)
                }
            )
        }

        return requestBuilder.send()
    }

    override fun startOpenDoorsDiscoverGateway(
        autoCreateDevices: Boolean,
        withGuests: Boolean
    ): Int {

        //create post data
        val postData = EPPostDataOpenDoors(
            autoCreateDevices = autoCreateDevices,
            withGuests = withGuests
        )

        // The flags travel in the EPPostDataOpenDoors body under a URL-encoded content type.
        return EPRequestBuilder.create()
            .setMethod(EPRequest.Method.post)
            .setUrl("config", "opendoors", "discoverGateway")
            .setPostData(postData)
            .headerContentTypeUrlEncodedUtf8()
            .send()
    }

    override fun startOpenDoorsDiscoverGatewayWithParams(
        autoCreateDevices: Boolean,
        withGuests: Boolean
    ): Int {

        // This uses the same endpoint as startOpenDoorsDiscoverGateway, but the flags go through
        // addParameter as text. For example, autoCreateDevices=true and withGuests=false yield
        // "true" and "false".
        return EPRequestBuilder.create()
            .setMethod(EPRequest.Method.post)
            .setUrl("config", "opendoors", "discoverGateway")
            .addParameter("autoCreateDevices", autoCreateDevices.toString())
            .addParameter("withGuests", withGuests.toString())
            .headerContentTypeUrlEncodedUtf8()
            .send()
    }

    override fun startOpenDoorsDiscoverDevices(
        gatewayId: String,
        autoCreateDevices: Boolean,
        withGuests: Boolean
    ): Int {

        //create post data
        val postData = EPPostDataOpenDoors(
            autoCreateDevices = autoCreateDevices,
            withGuests = withGuests
        )

        // gatewayId sits between "opendoors" and "discoverDevices", so one path serves every
        // gateway.
        return EPRequestBuilder.create()
            .setMethod(EPRequest.Method.post)
            .setUrl("config", "opendoors", gatewayId, "discoverDevices")
            .setPostData(postData)
            .headerContentTypeUrlEncodedUtf8()
            .send()
    }

    override fun startOpenDoorsDiscoverDevicesWithParams(
        gatewayId: String,
        autoCreateDevices: Boolean,
        withGuests: Boolean
    ): Int {
        // This is the parameter form of startOpenDoorsDiscoverDevices, with the same path and the
        // flags sent as "true"/"false" strings.
        return EPRequestBuilder.create()
            .setMethod(EPRequest.Method.post)
            .setUrl("config", "opendoors", gatewayId, "discoverDevices")
            .addParameter("autoCreateDevices", autoCreateDevices.toString())
            .addParameter("withGuests", withGuests.toString())
            .headerContentTypeUrlEncodedUtf8()
            .send()
    }
}
