package com.drarefen.epos.models

import org.json.JSONObject

/**
 * A notification of the setup that waits for the user's answer.
 */
class InteractiveNotification(json: JSONObject) {
    val oid: String = json.optString("oid")
    val title: String = json.optString("title")
    val message: String = json.optString("message")
    val creationTime: Long = json.optLong("creationTime")
}
