/*
 * Typed events about one gateway, each carrying the gatewayId it names. Missing text fields read
 * as "", and a missing protocolTypes array reads as an empty list.
 */
package com.drarefen.epos.events

import com.drarefen.epos.extension.asIntList
import org.json.JSONObject

sealed class GatewayEvent(json: JSONObject) : Event(json.optLong("timestamp"), json.optString("name")) {

    val gatewayId: String = json.optString("gatewayId")

    class ActiveProtocolsChanged(json: JSONObject) : GatewayEvent(json) {
        // Each entry is read as a number, 0 for an entry that is not one, in the order sent.
        val protocolTypes: List<Int> = json.optJSONArray("protocolTypes").asIntList()
    }

    class Attached(json: JSONObject) : GatewayEvent(json)

    class Detached(json: JSONObject) : GatewayEvent(json)

    sealed class Protocol(json: JSONObject) : GatewayEvent(json) {

        class Down(json: JSONObject) : Protocol(json)

        class Ready(json: JSONObject) : Protocol(json)
    }

    class FirmwareUpdate(json: JSONObject) : GatewayEvent(json)

    class FirmwareUpdateCompleted(json: JSONObject) : GatewayEvent(json)

    class FirmwareUpdateFailed(json: JSONObject) : GatewayEvent(json) {
        val failureType: String = json.optString("failureType")
    }
}
