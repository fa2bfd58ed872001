package com.drarefen.epos.events

import com.drarefen.epos.models.Protocol
import org.json.JSONObject

/**
 * A protocol of a gateway became available or unavailable for its devices.
 */
sealed class DeviceProtocolEvent(json: JSONObject) : Event(json.optLong("timestamp"), json.optString("name")) {

    val gatewayId: String = json.optString("gatewayId")

    val protocolType: Protocol = Protocol.fromId(json.optInt("protocolType"))

    class Available(json: JSONObject) : DeviceProtocolEvent(json)

    class Unavailable(json: JSONObject) : DeviceProtocolEvent(json)
}
