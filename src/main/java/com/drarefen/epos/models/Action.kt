package com.drarefen.epos.models

import org.json.JSONArray
import org.json.JSONObject

/**
 * The commands to run on one device, in order.
 */
class Action(val deviceUrl: String) {

    private val _commands = mutableListOf<Command>()

    val commands: List<Command>
        get() = _commands.toList()

    fun addCommand(command: Command): Action {
        _commands.add(command)
        return this
    }

    fun setCommands(commands: List<Command>) {
        _commands.clear()
        _commands.addAll(commands)
    }

    /**
     * The action as an apply or an action group expects it: `{"deviceURL", "commands": [..]}`.
     */
    fun toJSONObject(): JSONObject = JSONObject()
        .put("deviceURL", deviceUrl)
        .put("commands", JSONArray().apply { _commands.forEach { put(it.toJSONObject()) } })

    companion object {
        /**
         * Reads `{"deviceURL", "commands": [{"name", "parameters"}]}`.
         */
        @JvmStatic
        fun fromJson(json: JSONObject): Action = Action(json.optString("deviceURL")).apply {
            val commands = json.optJSONArray("commands") ?: JSONArray()
            for (i in 0 until commands.length()) commands.optJSONObject(i)?.let { addCommand(Command(it)) }
        }
    }
}
