/*
 * Reads one condition from JSON; any missing field becomes an empty string.
 */
package com.drarefen.epos.models

import org.json.JSONObject

/**
 * One condition: the state of a device compared with a value.
 */
open class ConditionGroupCondition(json: JSONObject) {
    val deviceUrl: String = json.optString("deviceURL")
    val stateName: String = json.optString("stateName")
    val stateValue: String = json.optString("stateValue")
    val operatorName: String = json.optString("operator")
    val type: String = json.optString("type")

    /**
     * Writes back the keys it reads, with operatorName under "operator".
     */
    fun toJSONObject(): JSONObject = JSONObject().put("deviceURL", deviceUrl).put("stateName", stateName)
        .put("stateValue", stateValue).put("operator", operatorName).put("type", type)
}
