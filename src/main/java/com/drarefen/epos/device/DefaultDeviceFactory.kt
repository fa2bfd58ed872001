package com.drarefen.epos.device

import com.drarefen.epos.extension.device.DeviceParser
import org.json.JSONObject

/**
 * Builds the SDK's device class named after the widget, `com.drarefen.epos.device.overkiz.<widget>(JSONObject)`.
 * A widget without a class throws ClassNotFoundException.
 */
open class DefaultDeviceFactory : DeviceFactory() {

    @Throws(Exception::class)
    override fun getDevice(json: JSONObject): Device? {
        val deviceClass = Class.forName("$PACKAGE.${DeviceParser.parseWidgetName(json)}")
        return deviceClass.getConstructor(JSONObject::class.java).newInstance(json) as? Device
    }

    companion object {
        const val PACKAGE = "com.drarefen.epos.device.overkiz"
    }
}
