/*
 * Maps uiClassifiers text to a classifier, ignoring case; text that matches no classifier gives
 * UNKNOWN.
 */
package com.drarefen.epos.enums

/**
 * A classifier of a device definition ("uiClassifiers").
 */
enum class UiClassifier(private val value: String) {
    GENERIC("generic"), SENSOR("sensor"), EMITTER("emitter"), UNKNOWN("");

    /**
     * Gives the server's text.
     */
    override fun toString() = value

    companion object {
        @JvmStatic
        fun fromString(value: String): UiClassifier =
            entries.firstOrNull { it != UNKNOWN && it.value.equals(value, ignoreCase = true) } ?: UNKNOWN
    }
}
