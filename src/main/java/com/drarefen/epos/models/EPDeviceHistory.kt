package com.drarefen.epos.models

import org.json.JSONObject

/**
 * A device event of the history.
 */
class EPDeviceHistory(json: JSONObject) : EPHistory(json) {
    val deviceUrl: String = json.optString("deviceURL")
}
