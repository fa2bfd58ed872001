package com.drarefen.epos.models

import org.json.JSONObject

/**
 * An execution as the setup's history lists it; historyCommand is null when it has no "commands".
 */
class HistoryExecution(json: JSONObject) {
    val state: String? = json.optString("state").ifEmpty { null }
    val historyCommand: List<EPExecutionHistory.Command>? =
        if (json.has("commands")) EPExecutionHistory.Command.listFrom(json) else null
}
