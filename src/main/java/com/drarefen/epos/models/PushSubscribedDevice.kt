/*
 * Reads a subscribed phone from JSON, and a missing field becomes an empty string.
 */
package com.drarefen.epos.models

import org.json.JSONObject

/**
 * A phone subscribed to the setup's push notifications.
 */
class PushSubscribedDevice(json: JSONObject) {
    val udid: String = json.optString("udid")
    val name: String = json.optString("name")
    val model: String = json.optString("model")
    val provider: String = json.optString("provider")
    /**
     * Without deviceId the oid is used, so {"oid":"x"} gives "x".
     */
    val deviceId: String = json.optString("deviceId", json.optString("oid"))
}
