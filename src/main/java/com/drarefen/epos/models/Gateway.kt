/*
 * Reads one gateway from its JSON object through the opt getters, so a missing field gives a
 * default instead of an exception: an empty string, -1 for type and subType, and true for the two
 * flags.
 */
package com.drarefen.epos.models

import org.json.JSONObject

/**
 * A box of the setup, as `setup/gateways` gives it.
 */
class Gateway(json: JSONObject) {
    val gateWayId: String = json.optString("gatewayId")
    val type: Int = json.optInt("type", -1)
    val subType: Int = json.optInt("subType", -1)
    val placeOID: String = json.optString("placeOID")
    val mode: String = json.optString("mode")
    val isAlive: Boolean = json.optBoolean("alive", true)
    val isUpToDate: Boolean = json.optBoolean("upToDate", true)
    /**
     * Both connectivity fields are empty when there is no connectivity object.
     */
    val connectivityStatus: String = json.optJSONObject("connectivity")?.optString("status") ?: ""
    val protocolVersion: String = json.optJSONObject("connectivity")?.optString("protocolVersion") ?: ""
    /**
     * A missing partners array gives an empty list, and items that are not objects are dropped.
     */
    val partners: List<Partner> = json.optJSONArray("partners").let { array ->
        (0 until (array?.length() ?: 0)).mapNotNull { array!!.optJSONObject(it) }
            .map { Partner(it.optString("partnerId"), it.optString("status")) }
    }

    /**
     * Filled from `setup/gateways/{id}/version` once it has been fetched.
     */
    var gatewayVersion: String = ""

    class Partner(val partnerId: String, val status: String)
}
