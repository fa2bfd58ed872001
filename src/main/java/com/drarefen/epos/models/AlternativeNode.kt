package com.drarefen.epos.models

import org.json.JSONObject

/**
 * Another way a device can be controlled (e.g. a plug driven as a light), as
 * `setup/devices/{url}/alternativeControllables` gives it.
 */
class AlternativeNode(json: JSONObject) {
    val controllableName: String = json.optString("controllableName")
    val label: String = json.optString("label")
    val uiClass: String = json.optString("uiClass")
    val widget: String = json.optString("widget")
}
