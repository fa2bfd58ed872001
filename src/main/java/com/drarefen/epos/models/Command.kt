/*
 * Models a device command and converts it to and from JSON. parseCommandParameters walks a JSON
 * parameter array and uses getCommandType and getCommandValue to turn each element into a typed
 * CommandParameter. Elements that raise a JSONException are logged and kept as strings. Command's
 * JSON constructor sends its parameters through that path, and toJSONObject writes each one back
 * with toJSONValue.
 */
package com.drarefen.epos.models

import com.drarefen.epos.EPOS
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

internal fun parseCommandParameters(jsonArray: JSONArray?): List<CommandParameter> {
    // Null or empty input returns an empty list, so callers receive a list rather than null.
    if (jsonArray == null || jsonArray.length() == 0) return emptyList()
    val commandParameters = mutableListOf<CommandParameter>()
    for (i in (0 until jsonArray.length())) {
        try {
            val jsonParameter = jsonArray.get(i)
            // A JSONObject element declares its own type and keeps its value under "value". A bare
            // element takes its type from its runtime class, e.g. 3 becomes INTEGER with value
            // "3".
            val type = getCommandType(jsonParameter)
            val value = getCommandValue(jsonParameter)
            commandParameters.add(CommandParameter(value = value, type = type))
        } catch (e: JSONException) {
            EPOS.log.w("CommandParam", e.localizedMessage ?: "")
            // Falls back to the element's string form, so one bad entry does not drop the entries
            // after it.
            val value = jsonArray.optString(i)
            commandParameters.add(CommandParameter(value, CommandParameter.Type.STRING))
        }
    }

    return commandParameters.toList()
}

private fun getCommandType(value: Any): CommandParameter.Type {
    return when (value) {
        is JSONObject -> {
            // A wrapped parameter names its own type, and the result of fromString is asserted
            // non-null.
            CommandParameter.Type.fromString(value.optString("type"))!!
        }
        is Float, is Double -> {
            CommandParameter.Type.FLOAT
        }
        is Boolean -> {
            CommandParameter.Type.BOOLEAN
        }
        is Int -> {
            CommandParameter.Type.INTEGER
        }
        is JSONObject -> {
            CommandParameter.Type.JSON
        }
        is JSONArray -> {
            CommandParameter.Type.JSONARRAY
        }
        else -> {
            CommandParameter.Type.STRING
        }
    }
}

private fun getCommandValue(value: Any): String {
    if (value is JSONObject) {
        return when (getCommandType(value)) {
            // The unwrapped value follows the declared type. JSON reads a nested object, JSONARRAY
            // reads a nested array, and any other type takes the raw value's string. A missing or
            // mismatched value returns an empty string.
            CommandParameter.Type.JSON -> value.optJSONObject("value")?.toString() ?: return ""
            CommandParameter.Type.JSONARRAY -> value.optJSONArray("value")?.toString() ?: return ""
            else -> value.opt("value")?.toString() ?: return ""
        }
    }
    // Primitives and arrays use their own toString, e.g. true gives "true".
    return value.toString()
}

/**
 * A command to run on a device: its name and its parameters, in order.
 */
class Command(var commandName: String, var parameters: MutableList<CommandParameter>?) {

    constructor() : this("", null)

    constructor(commandName: String) : this(commandName, null)

    constructor(commandName: String, parameter: CommandParameter) : this(commandName, mutableListOf(parameter))

    /**
     * Reads `{"name" (or "commandName"), "parameters": [..]}`.
     */
    constructor(json: JSONObject) : this(
        json.optString("name").ifEmpty { json.optString("commandName") },
        parseCommandParameters(json.optJSONArray("parameters")).toMutableList()
    )

    /**
     * Creates the list on first use, so a command built without parameters can still accept them.
     */
    fun addParameter(parameter: CommandParameter) {
        parameters = (parameters ?: mutableListOf()).apply { add(parameter) }
    }

    /**
     * The command as an apply body expects it: `{"name", "parameters": [values]}`.
     */
    fun toJSONObject(): JSONObject = JSONObject()
        .put("name", commandName)
        .put("parameters", JSONArray().apply { parameters?.forEach { put(it.toJSONValue()) } })

    /**
     * A null parameter list counts as equal to an empty one, so Command("x") equals Command("x",
     * mutableListOf()). hashCode applies the same rule to stay consistent with equals.
     */
    override fun equals(other: Any?): Boolean =
        other is Command && other.commandName == commandName && other.parameters.orEmpty() == parameters.orEmpty()

    override fun hashCode(): Int = commandName.hashCode() * 31 + parameters.orEmpty().hashCode()

    override fun toString(): String = "Command($commandName, ${parameters.orEmpty()})"
}
