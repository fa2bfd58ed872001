package com.drarefen.epos.enums

enum class Manufacturer(val value: String) {
    /**
     * ASSA ABLOY
     */
    ASSA_ABLOY("ASSA ABLOY"),

    /**
     * Atlantic Group
     */
    ATLANTIC_GROUP("Atlantic Group"),

    /**
     * CIAT
     */
    CIAT("CIAT"),

    /**
     * Daikin
     */
    DAIKIN("Daikin"),

    /**
     * Honeywell
     */
    HONEYWELL("Honeywell"),

    /**
     * Hörmann Group
     */
    HORMANN("Hörmann"),

    /**
     * Public
     */
    PUBLIC("Public"),

    /**
     * Niko
     */
    NIKO("Niko"),

    /**
     * OVERKIZ
     */
    OVERKIZ("OVERKIZ"),

    /**
     * Renson
     */
    RENSON("Renson"),

    /**
     * Secuyou
     */
    SECUYOU("Secuyou"),

    /**
     * Simu
     */
    SIMU("Simu"),

    /**
     * Lorvivik
     */
    LORVIVIK("Lorvivik"),

    /**
     * VELUX
     */
    VELUX("VELUX"),

    /**
     * Window Master
     */
    WINDOW_MASTER("Window Master"),

    /**
     * Zehnder Group
     */
    ZEHNDER_GROUP("Zehnder Group"),

    /**
     * Fallback returned by fromValue when nothing matches.
     */
    UNKNOWN("");

    companion object {
        /**
         * Compares the text against value, ignoring case; nothing matching gives UNKNOWN.
         */
        fun fromValue(value: String): Manufacturer {
            return values().find { it.value.equals(value, true) } ?: UNKNOWN
        }
    }
}
