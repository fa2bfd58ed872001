package com.drarefen.epos.models

import org.json.JSONArray
import org.json.JSONObject

/**
 * A parameter of a command: its value in text and its type.
 */
data class CommandParameter(var value: String?, var type: Type) {

    constructor() : this(null, Type.STRING)

    constructor(value: Int, type: Type) : this(value.toString(), type)

    constructor(value: Long, type: Type) : this(value.toString(), type)

    /**
     * The state that this parameter predicts, under the given state name.
     */
    fun toDeviceState(stateName: String): DeviceState = DeviceState(stateName, type, value)

    /**
     * The value as the JSON of an apply body: a number, a boolean, an object or an array for those types, else the
     * text.
     */
    fun toJSONValue(): Any? = when (type) {
        Type.INTEGER -> value?.toLongOrNull() ?: value
        Type.FLOAT -> value?.toDoubleOrNull() ?: value
        Type.BOOLEAN -> value?.toBooleanStrictOrNull() ?: value
        Type.JSON -> runCatching { JSONObject(value!!) }.getOrDefault(value)
        Type.JSONARRAY -> runCatching { JSONArray(value!!) }.getOrDefault(value)
        else -> value
    }

    enum class Type {
        STRING, INTEGER, FLOAT, BOOLEAN, JSON, JSONARRAY, BLOB;

        companion object {
            /**
             * The type named by the text, ignoring case ("integer" gives INTEGER), or null.
             */
            @JvmStatic
            fun fromString(value: String?): Type? = entries.firstOrNull { it.name.equals(value, ignoreCase = true) }

            /**
             * The type of a state in the cloud's JSON: a name, or the cloud's number (1 integer, 2 float, 3 string,
             * 6 boolean, 10 array, 11 object). Anything else reads as STRING.
             */
            @JvmStatic
            fun fromJson(value: Any?): Type = when (value) {
                is Number -> when (value.toInt()) {
                    1 -> INTEGER
                    2 -> FLOAT
                    6 -> BOOLEAN
                    10 -> JSONARRAY
                    11 -> JSON
                    else -> STRING
                }
                is String -> value.toIntOrNull()?.let { fromJson(it) } ?: fromString(value) ?: STRING
                else -> STRING
            }
        }
    }
}
