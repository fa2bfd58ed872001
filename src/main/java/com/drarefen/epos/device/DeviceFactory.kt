package com.drarefen.epos.device

import org.json.JSONObject

/**
 * Builds the device of a setup's JSON. A factory that cannot build it throws or returns null, and the device is
 * left out.
 */
abstract class DeviceFactory {

    @Throws(Exception::class)
    abstract fun getDevice(json: JSONObject): Device?
}
