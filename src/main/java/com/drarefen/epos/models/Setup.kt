package com.drarefen.epos.models

import org.json.JSONObject

/**
 * The setup itself, as `setup` gives it (its gateways, devices and places go to their managers).
 */
class Setup(json: JSONObject) {
    val setupOID: String = json.optString("setupOID")
    val label: String = json.optString("label")
    val creationTime: Long = json.optLong("creationTime")
    val metadata: String? = json.optString("metadata").ifEmpty { null }
}
