package com.drarefen.epos.enums

/**
 * The state of an execution, as the server names it.
 */
enum class EPExecutionState {
    UNKNOWN,
    INITIALIZED,
    NOT_TRANSMITTED,
    TRANSMITTED,
    IN_PROGRESS,
    QUEUED_GATEWAY_SIDE,
    QUEUED_SERVER_SIDE,
    COMPLETED,
    FAILED;

    companion object {
        @JvmStatic
        fun fromString(text: String?): EPExecutionState =
            values().find { it.name.equals(text, ignoreCase = true) } ?: UNKNOWN
    }
}
