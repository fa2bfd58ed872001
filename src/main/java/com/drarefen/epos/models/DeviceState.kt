package com.drarefen.epos.models

import org.json.JSONObject

/**
 * A state of a device: its qualified name (e.g. "core:OnOffState"), its type and its value in text ("" when it has
 * none).
 */
class DeviceState @JvmOverloads constructor(
    var name: String = "",
    var type: CommandParameter.Type = CommandParameter.Type.STRING,
    value: String? = null
) {
    var value: String = value ?: ""

    /**
     * Reads `{"name", "type", "value"}`. An object or array value is kept as its JSON text.
     */
    constructor(json: JSONObject) : this(
        json.optString("name"),
        CommandParameter.Type.fromJson(json.opt("type")),
        json.opt("value")?.takeIf { it != JSONObject.NULL }?.toString()
    )

    override fun equals(other: Any?): Boolean =
        other is DeviceState && other.name == name && other.type == type && other.value == value

    override fun hashCode(): Int = (name.hashCode() * 31 + type.hashCode()) * 31 + value.hashCode()

    override fun toString(): String = "DeviceState($name, $type, $value)"
}
