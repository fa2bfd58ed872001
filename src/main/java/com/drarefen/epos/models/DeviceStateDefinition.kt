package com.drarefen.epos.models

import com.drarefen.epos.extension.asStringList
import org.json.JSONObject

/**
 * A state that a device reports (`{"qualifiedName", "type", "values"}`).
 */
class DeviceStateDefinition(json: JSONObject) {
    val qualifiedName: String = json.optString("qualifiedName")
    val type: String = json.optString("type")
    val values: List<String> = json.optJSONArray("values").asStringList()
}
