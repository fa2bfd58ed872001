package com.drarefen.epos.models

import org.json.JSONObject

/**
 * An entry of the setup's history: an execution or a device event.
 */
abstract class EPHistory(json: JSONObject) {
    val id: String = json.optString("id")
    val eventTime: Long = json.optLong("eventTime")
}
