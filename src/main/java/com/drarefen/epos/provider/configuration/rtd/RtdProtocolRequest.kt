/*
 * Sends the RTD configuration requests for a gateway, each built fresh with EPRequestBuilder and
 * returning the Int from send(). Only getDeviceAddress uses GET.
 */
package com.drarefen.epos.provider.configuration.rtd

import com.drarefen.epos.requests.EPRequest
import com.drarefen.epos.requests.EPRequestBuilder

internal object RtdProtocolRequest : IRtdProtocolRequest {

    override fun getDeviceAddress(gatewayId: String): Int =
        EPRequestBuilder.create()
            .setMethod(EPRequest.Method.get)
            .setUrl("config", gatewayId, "rtd", "deviceAddress")
            .send()

    override fun discoverSensor(gatewayId: String): Int =
        EPRequestBuilder.create()
            .setMethod(EPRequest.Method.post)
            .setUrl("config", gatewayId, "rtd", "discover")
            .send()

    /**
     * deviceAddress is appended after "transferKey" as the last path segment, and no body is sent.
     */
    override fun retrieveRtdKey(gatewayId: String, deviceAddress: String): Int =
        EPRequestBuilder.create()
            .setMethod(EPRequest.Method.post)
            .setUrl("config", gatewayId, "rtd", "transferKey", deviceAddress)
            .send()
}
