package com.drarefen.epos.models

import org.json.JSONObject

/**
 * A finished execution of the history with the result of each of its commands.
 */
class EPExecutionHistory(json: JSONObject) : EPHistory(json) {
    val state: String = json.optString("state")
    val commands: List<Command> = Command.listFrom(json)

    /**
     * One command of an execution: its device and how it ended ("NO_FAILURE" when it did not fail).
     */
    class Command(json: JSONObject) {
        val deviceUrl: String = json.optString("deviceURL")
        val failureType: String = json.optString("failureType")

        internal companion object {
            fun listFrom(json: JSONObject): List<Command> = json.optJSONArray("commands")
                ?.let { array -> (0 until array.length()).mapNotNull { array.optJSONObject(it)?.let(::Command) } }
                .orEmpty()
        }
    }
}
