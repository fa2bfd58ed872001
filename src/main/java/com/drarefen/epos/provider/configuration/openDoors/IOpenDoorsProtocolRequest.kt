package com.drarefen.epos.provider.configuration.openDoors

import org.json.JSONException

/**
 * Every method defaults to returning -1 without sending anything. An implementation only has to
 * override the calls it supports, and callers get -1 for the rest.
 */
internal interface IOpenDoorsProtocolRequest {
    /**
     * An authentication token for Open Doors api.
     * @param login the login to use.
     * @param password the password to use.
     * @param applicationId the applicationId to use.
     */
    fun startOpenDoorsDiscoverWithLogin(login: String, password: String, applicationId: String): Int = -1

    /**
     * An authentication url for Open Doors api.
     * @param redirectURL the redirect URL to use.
     * @param applicationID the application id to use.
     */
    @Throws(JSONException::class)
    fun startCreateAuthenticationUrl(redirectURL: String, applicationID: String? = null): Int = -1

    /**
     * Discover [com.drarefen.epos.device.configuration.EPGatewayConf].
     * @param autoCreateDevices If true automatically creates and caches opendoors device.
     * @param withGuests Whether to activate guest access
     */
    fun startOpenDoorsDiscoverGateway(autoCreateDevices: Boolean, withGuests: Boolean): Int = -1

    /**
     * Discover [com.drarefen.epos.device.configuration.EPGatewayConf].
     * @param autoCreateDevices If true automatically creates and caches opendoors device.
     * @param withGuests Whether to activate guest access
     */
    fun startOpenDoorsDiscoverGatewayWithParams(autoCreateDevices: Boolean, withGuests: Boolean): Int = -1

    /**
     * Discover the devices of the given [com.drarefen.epos.device.configuration.EPGatewayConf].
     * @param gatewayId Id of the gateway.
     * @param autoCreateDevices If true automatically creates and caches opendoors device.
     * @param withGuests Whether to activate guest access
     */
    fun startOpenDoorsDiscoverDevices(gatewayId: String, autoCreateDevices: Boolean, withGuests: Boolean): Int = -1

    /**
     * Discover the devices of the given [com.drarefen.epos.device.configuration.EPGatewayConf].
     * @param gatewayId Id of the gateway.
     * @param autoCreateDevices If true automatically creates and caches opendoors device.
     * @param withGuests Whether to activate guest access
     */
    fun startOpenDoorsDiscoverDevicesWithParams(gatewayId: String, autoCreateDevices: Boolean, withGuests: Boolean): Int = -1

}
