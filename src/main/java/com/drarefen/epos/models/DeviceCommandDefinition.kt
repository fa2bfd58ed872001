package com.drarefen.epos.models

import org.json.JSONObject

/**
 * A command that a device accepts (`{"commandName", "nparams"}`).
 */
class DeviceCommandDefinition(json: JSONObject) {
    val commandName: String = json.optString("commandName")
    val nparams: Int = json.optInt("nparams")
}
