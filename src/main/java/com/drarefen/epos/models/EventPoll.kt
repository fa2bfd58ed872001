package com.drarefen.epos.models

import com.drarefen.epos.enums.EPExecutionState
import org.json.JSONArray
import org.json.JSONObject

/**
 * An event fetched from the server's event queue, as it came.
 */
class EventPoll(val json: JSONObject) {

    val eventName: String = json.optString("name")

    val eventNewState: EPExecutionState = EPExecutionState.fromString(json.optString("newState"))

    val execId: String = json.optString("execId")

    val failureType: String = json.optString("failureType")

    /**
     * The partner sites of a discovery event, null when it lists none.
     */
    val sites: JSONArray? = json.optJSONArray("sites")
}
