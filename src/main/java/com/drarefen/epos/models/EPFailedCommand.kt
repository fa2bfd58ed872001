/*
 * Describes one failed command within an execution, read from JSON with opt* lookups. An absent
 * key therefore gives an empty string, zero or false. The companion helper types the parameter
 * array by each element's runtime class alone, and does not unwrap objects the way
 * parseCommandParameters does.
 */
package com.drarefen.epos.models

import com.drarefen.epos.enums.EPExecutionState
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

data class EPFailedCommand(
    val deviceUrl: String,
    val command: String,
    val parameters: List<CommandParameter>,
    val rank: Int,
    val dynamic: Boolean,
    val state: EPExecutionState,
    val failureType: String
){

    /**
     * A missing parameters array becomes an empty list. The state string is mapped by
     * EPExecutionState.fromString.
     */
    @Throws(JSONException::class)
    constructor(json: JSONObject) : this(
        deviceUrl = json.optString("deviceURL"),
        command = json.optString("command"),
        parameters = json.optJSONArray("parameters")?.let { getCommandParameters(it) } ?: emptyList(),
        rank = json.optInt("rank"),
        dynamic = json.optBoolean("dynamic"),
        state = EPExecutionState.fromString(json.optString("state")),
        failureType = json.optString("failureType")
    )

    companion object {

        @Throws(JSONException::class)
        private fun getCommandParameters(array: JSONArray): List<CommandParameter> {
            val commandList = mutableListOf<CommandParameter>()
            (0 until array.length()).forEach { index ->
                when (val parameter = array.get(index)) {
                    is Int -> {
                        commandList += CommandParameter(parameter.toString(), CommandParameter.Type.INTEGER)
                    }
                    is Float -> {
                        commandList += CommandParameter(parameter.toString(), CommandParameter.Type.FLOAT)
                    }
                    is Double -> {
                        commandList += CommandParameter(parameter.toString(), CommandParameter.Type.FLOAT)
                    }
                    else -> {
                        commandList += CommandParameter(parameter.toString(), CommandParameter.Type.STRING)
                    }
                }
            }
            return commandList
        }
    }
}
