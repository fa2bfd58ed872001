package com.drarefen.epos.models

import org.json.JSONObject

/**
 * A fixed attribute of a device (`{"name", "type", "value"}`). An object or array value is kept as its JSON text;
 * a missing one is null.
 */
class DeviceAttribute(json: JSONObject) {
    val name: String = json.optString("name")
    val type: CommandParameter.Type = CommandParameter.Type.fromJson(json.opt("type"))
    val value: String? = json.opt("value")?.takeIf { it != JSONObject.NULL }?.toString()
}
