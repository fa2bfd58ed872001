package com.drarefen.epos.provider.gateway

/**
 * The gateway requests of the SDK; each returns the request id.
 */
object EPGatewayRequest : IGatewayRequest by GatewayRequestOnline {

    val gateways: Int
        @JvmName("requestGateways") get() = getGateways()
}
