package com.drarefen.epos.provider.configuration.rtd

/**
 * Each call returns -1 unless an implementation overrides it.
 */
internal interface IRtdProtocolRequest {

    /**
     * Ask the derivation to be read in the local rtd sensor
     */
    fun discoverSensor(gatewayId: String): Int = -1

    /**
     * Unlike the other two calls, this one has no device address argument. It only needs the
     * gateway id.
     */
    fun getDeviceAddress(gatewayId: String): Int = -1

    /**
     * Used to transfer the device key
     */
    fun retrieveRtdKey(gatewayId: String, deviceAddress: String): Int = -1
}
