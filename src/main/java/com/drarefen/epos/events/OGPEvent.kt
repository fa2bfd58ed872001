package com.drarefen.epos.events

import org.json.JSONObject

/**
 *
 * Represents an OGP event.
 *
 * @param timestamp the timestamp of the event
 * @param name the event name
 */
class OGPEvent : Event {

    constructor(
        timestamp: Long,
        name: String,
        setupOID: String,
        deviceUrl: String,
        type: String,
        value: Any?,
    ) : super(timestamp, name) {
        this.setupOID = setupOID
        this.deviceUrl = deviceUrl
        this.type = type
        this.value = value
    }

    /**
     * Reads the "deviceURL" key into deviceUrl. Missing string keys become empty strings, a
     * missing timestamp becomes 0, and a missing value becomes null.
     */
    constructor(jsonObject: JSONObject) : this(
        jsonObject.optLong("timestamp"),
        jsonObject.optString("name"),
        jsonObject.optString("setupOID"),
        jsonObject.optString("deviceURL"),
        jsonObject.optString("type"),
        jsonObject.opt("value"),
    )

    /**
     * The setup oid linked to the event
     */
    val setupOID: String

    /**
     * The OGP device url linked to the event
     */
    val deviceUrl: String

    /**
     * The type of the value in string
     */
    val type: String

    /**
     * The value carried by the event
     */
    val value: Any?
}
