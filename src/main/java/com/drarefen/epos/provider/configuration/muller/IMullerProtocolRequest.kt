/*
 * Declares the Muller request calls, each with a default that returns -1 without sending anything.
 * An implementation overrides only what it supports, and EPMullerProtocolRequest overrides all
 * six.
 */
package com.drarefen.epos.provider.configuration.muller

import org.json.JSONException

/**
 * Interface for handling requests for Muller protocol.
 *
 */
internal interface IMullerProtocolRequest {
    fun startRefreshToken(): Int {
        return -1
    }
    fun startDiscoverGateway(gatewayID: String): Int {
        return -1
    }
    fun startDiscoverGateways(): Int {
        return -1
    }
    fun startDiscoverMullerDevices(gatewayID: String): Int {
        return -1
    }
    @Throws(JSONException::class)
    fun startCreateAuthenticationURL(redirectUrl: String, applicationID: String? = null): Int {
        return -1
    }
    fun authenticateWithLogin(login: String, password: String): Int {
        return -1
    }
}
