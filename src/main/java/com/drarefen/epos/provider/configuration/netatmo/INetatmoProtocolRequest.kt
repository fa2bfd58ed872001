/*
 * Declares the Netatmo request calls, including the Home Coach variants, each with a default that
 * returns -1 and sends nothing. EPNetatmoProtocolRequest overrides all nine.
 */
package com.drarefen.epos.provider.configuration.netatmo

import org.json.JSONException

/**
 * Interface for handling requests for Netatmo protocol.
 *
 */
internal interface INetatmoProtocolRequest {
    fun startRefreshToken(): Int {
        return -1
    }
    fun startDiscoverGateway(gatewayId: String): Int {
        return -1
    }
    fun startDiscoverHomeCoachGateway(gatewayId: String): Int {
        return -1
    }
    fun startDiscoverGateways(): Int {
        return -1
    }
    fun startHomeCoachDiscoverGateways(): Int {
        return -1
    }
    fun startDiscoverNetatmoDevices(gatewayId: String): Int {
        return -1
    }
    fun startDiscoverHomeCoachDevices(gatewayId: String): Int {
        return -1
    }
    @Throws(JSONException::class)
    fun startCreateAuthenticationURL(redirectUrl: String, applicationId: String? = null): Int {
        return -1
    }
    fun addOrUpdateWebhook(gatewayId: String): Int {
        return -1
    }
}
