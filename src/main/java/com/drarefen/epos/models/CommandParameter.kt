package com.drarefen.epos.models

/**
 * A parameter of a command: its value in text and its type.
 */
data class CommandParameter(var value: String?, var type: Type) {

    enum class Type {
        STRING, INTEGER, FLOAT, BOOLEAN, JSON, JSONARRAY, BLOB
    }
}
