package com.drarefen.epos.provider.configuration.somfythermostat

import org.json.JSONException

/**
 * Every method defaults to -1 without sending a request, so implementations may override any
 * subset. authenticateWithCredentials gets its Int return type from that -1 default.
 */
internal interface ILorvivikThermostatRequest {

    /**
     * The url from which to obtain the authorization token (OAuth 2)
     * Allows you to connect to Lorvivik server
     */
    fun getAuthToken(): Int = -1

    /**
     * An authentication token for Som ThermoStat api.
     * @param username the username to use.
     * @param password the password to use.
     * @param applicationId the applicationId to use.
     */
    @Throws(JSONException::class)
    fun authenticateWithCredentials(username: String, password: String, applicationId: String) =
        -1

    /**
     * An authentication token for Som ThermoStat api.
     * @param email the email to use.
     * @param password the password to use.
     */
    @Deprecated(
        "Deprecated function by overkiz",
        ReplaceWith("authenticateWithCredentials")
    )
    /**
     * The deprecated email variant still defaults to -1. Its replacement takes username and
     * applicationId instead of email.
     */
    @Throws(JSONException::class)
    fun authenticateWithEmailPassword(email: String, password: String): Int = -1

    /**
     * Refresh token
     * Renew the current access token
     */
    fun refreshCurrentToken(): Int = -1

    /**
     * Discover all [com.drarefen.epos.device.configuration.EPGatewayConf]
     */
    fun discoverGateways(): Int = -1

    /**
     * Discover [com.drarefen.epos.device.configuration.EPGatewayConf] matching id.
     * @param gatewayId Id of the gateway to be discovered.
     */
    fun discoverGateway(gatewayId: String): Int = -1

    /**
     * Discover all [com.drarefen.epos.device.EPDevice]s connected to [com.drarefen.epos.device.configuration.EPGatewayConf]
     */
    fun discoverDevices(gatewayId: String): Int = -1

    /**
     * Register web hook
     * Register the hook for the thermostat allowing to receive instantaneous notifications
     */
    fun registerWebhook(gatewayId: String, thermostatId: String): Int = -1

    /**
     * Delete web hook on thermostat control
     * Unregister the hook for the thermostat
     */
    fun deleteWebhook(gatewayId: String, thermostatId: String): Int = -1
}
