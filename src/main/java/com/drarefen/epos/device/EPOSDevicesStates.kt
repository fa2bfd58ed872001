/*
 * Every fromString returns a constant and never null, even though IGetter allows null: a value
 * that no wire value matches, or a null, falls back to UNKNOWN. Matching compares the wire value,
 * not the constant name, so PortalStates.fromString("closed") gives CLOSE, while "CLOSE" gives
 * UNKNOWN. Each companion implements IGetter, so code can take any companion and parse values of
 * that enum without knowing which enum it is. Within each enum the wire values are distinct, so at
 * most one constant can match.
 */
package com.drarefen.epos.device

/**
 * The values of device states. Each enum prints its wire value, and its companion parses one, ignoring case,
 * giving UNKNOWN (or the enum's default) for anything else.
 */
object EPOSDevicesStates {

    /**
     * A parser for one enum, implemented by that enum's companion. The overrides here never return
     * null.
     */
    interface IGetter<T> {
        fun fromString(value: String?): T?
    }

    /**
     * Walks the constants in declaration order and returns the first whose wire value equals the
     * input, ignoring case. A constant with an empty wire value is skipped, so it can only be the
     * fallback. For example, OnOffState "ON" gives ON, while "dimmed" and null both give UNKNOWN,
     * because String.equals(null) is false.
     */
    private inline fun <reified T : Enum<T>> match(value: String?, default: T): T =
        enumValues<T>().firstOrNull { it.toString().isNotEmpty() && it.toString().equals(value, ignoreCase = true) }
            ?: default

    /**
     * Parsing is case-insensitive, but printing always gives the lower-case wire value, so "ON"
     * read in is written back as "on".
     */
    enum class OnOffState(private val value: String) {
        ON("on"), OFF("off"), UNKNOWN("");

        override fun toString() = value

        companion object : IGetter<OnOffState> {
            /**
             * Lets Java call OnOffState.fromString directly, without going through Companion. The
             * other companions repeat this, except DirectionState's.
             */
            @JvmStatic
            override fun fromString(value: String?) = match(value, UNKNOWN)
        }
    }

    /**
     * The camel-case wire values still match in any case: "PERSONINSIDE" gives PERSON_IN.
     */
    enum class OccupancyState(private val value: String) {
        PERSON_IN("personInside"), NO_PERSON_IN("noPersonInside"), UNKNOWN("");

        override fun toString() = value

        companion object : IGetter<OccupancyState> {
            @JvmStatic
            override fun fromString(value: String?) = match(value, UNKNOWN)
        }
    }

    enum class BatteryState(private val value: String) {
        DEAD("dead"), LOW("low"), NO_DEFECT("normal"), UNKNOWN("");

        override fun toString() = value

        companion object : IGetter<BatteryState> {
            @JvmStatic
            override fun fromString(value: String?) = match(value, UNKNOWN)
        }
    }

    enum class AirQualityState(private val value: String) {
        GOOD("good"), AVERAGE("average"), POOR("poor"), UNKNOWN("");

        override fun toString() = value

        companion object : IGetter<AirQualityState> {
            @JvmStatic
            override fun fromString(value: String?) = match(value, UNKNOWN)
        }
    }

    enum class HygrothermalComfortState(private val value: String) {
        COMFORTABLE("comfortable"), TOO_DRY("tooDry"), TOO_HUMID("tooHumid"), UNKNOWN("");

        override fun toString() = value

        companion object : IGetter<HygrothermalComfortState> {
            @JvmStatic
            override fun fromString(value: String?) = match(value, UNKNOWN)
        }
    }

    enum class AvailabilityState(private val value: String) {
        AVAILABLE("available"), UNAVAILABLE("unavailable"), UNKNOWN("");

        override fun toString() = value

        companion object : IGetter<AvailabilityState> {
            @JvmStatic
            override fun fromString(value: String?) = match(value, UNKNOWN)
        }
    }

    enum class PassAPCOperatingModeState(private val value: String) {
        HEATING("heating"), COOLING("cooling"), DRYING("drying"), STOP("stop"), UNKNOWN("");

        override fun toString() = value

        companion object : IGetter<PassAPCOperatingModeState> {
            @JvmStatic
            override fun fromString(value: String?) = match(value, UNKNOWN)
        }
    }

    /**
     * The mixed-case wire values are what toString prints, so code that compares them as strings
     * must keep that case.
     */
    enum class PassAPCDHWConfigurationState(private val value: String) {
        DHW_ACTIVE("DHWActive"), DHW_INACTIVE("DHWInactive"), UNKNOWN("");

        override fun toString() = value

        companion object : IGetter<PassAPCDHWConfigurationState> {
            @JvmStatic
            override fun fromString(value: String?) = match(value, UNKNOWN)
        }
    }

    enum class PassAPCDHWModeState(private val value: String) {
        OFF("off"), ECO("eco"), COMFORT("comfort"), INTERNAL_SCHEDULING("internalScheduling"), UNKNOWN("");

        override fun toString() = value

        companion object : IGetter<PassAPCDHWModeState> {
            @JvmStatic
            override fun fromString(value: String?) = match(value, UNKNOWN)
        }
    }

    /**
     * ECO and COMFORT here are separate from the constants of the same name in
     * PassAPCDHWModeState. Each enum parses only its own values, and "internalScheduling" is known
     * only to the mode enum.
     */
    enum class PassAPCDHWProfileState(private val value: String) {
        ECO("eco"), COMFORT("comfort"), STOP("stop"), UNKNOWN("");

        override fun toString() = value

        companion object : IGetter<PassAPCDHWProfileState> {
            @JvmStatic
            override fun fromString(value: String?) = match(value, UNKNOWN)
        }
    }

    /**
     * The constant CLOSE prints and parses as "closed", not "close".
     */
    enum class PortalStates(private val value: String) {
        OPEN("open"), CLOSE("closed"), PARTIAL("partial"), PEDESTRIAN("pedestrian"), UNKNOWN("");

        override fun toString() = value

        companion object : IGetter<PortalStates> {
            @JvmStatic
            override fun fromString(value: String?) = match(value, UNKNOWN)
        }
    }

    enum class MyFoxAlarmState(private val value: String) {
        ARMED("armed"), PARTIAL("partial"), DISARMED("disarmed"), UNKNOWN("");

        override fun toString() = value

        companion object : IGetter<MyFoxAlarmState> {
            @JvmStatic
            override fun fromString(value: String?) = match(value, UNKNOWN)
        }
    }

    /**
     * Shares "open" and "closed" with OpenClosedVentilationState, but each parses into its own
     * type. "securedVentilation" gives UNKNOWN here.
     */
    enum class OpenCloseStates(private val value: String) {
        OPEN("open"), CLOSED("closed"), UNKNOWN("");

        override fun toString() = value

        companion object : IGetter<OpenCloseStates> {
            @JvmStatic
            override fun fromString(value: String?) = match(value, UNKNOWN)
        }
    }

    enum class OpenClosedVentilationState(private val value: String) {
        OPEN("open"), CLOSED("closed"), SECURED_VENTILATION("securedVentilation"), UNKNOWN("");

        override fun toString() = value

        companion object : IGetter<OpenClosedVentilationState> {
            @JvmStatic
            override fun fromString(value: String?) = match(value, UNKNOWN)
        }
    }

    enum class LockStates(private val value: String) {
        LOCKED("locked"), UNLOCKED("unlocked"), UNKNOWN("");

        override fun toString() = value

        companion object : IGetter<LockStates> {
            @JvmStatic
            override fun fromString(value: String?) = match(value, UNKNOWN)
        }
    }

    enum class ActivationState(private val value: String) {
        ACTIVE("active"), INACTIVE("inactive"), UNKNOWN("");

        override fun toString() = value

        companion object : IGetter<ActivationState> {
            @JvmStatic
            override fun fromString(value: String?) = match(value, UNKNOWN)
        }
    }

    enum class EnabledState(private val value: String) {
        ENABLED("enabled"), DISABLED("disabled"), UNKNOWN("");

        override fun toString() = value

        companion object : IGetter<EnabledState> {
            @JvmStatic
            override fun fromString(value: String?) = match(value, UNKNOWN)
        }
    }

    /**
     * The heating modes of an io thermostat. ThermostatHeatingTemperatureInterface switches over them without else.
     */
    enum class ThermostatHeatingMode(private val value: String) {
        /**
         * The wire values mix plain words with "...Mode" forms, such as "eco" and "awayMode". Only
         * the exact strings listed match, so "away" gives UNKNOWN.
         */
        GEOFENCING("geofencingMode"), ECO("eco"), COMFORT("comfort"), AWAY("awayMode"),
        FROST_PROTECTION("frostprotection"), MANUAL("manualMode"), SUDDEN_DROP("suddenDropMode"), UNKNOWN("");

        override fun toString() = value

        companion object : IGetter<ThermostatHeatingMode> {
            @JvmStatic
            override fun fromString(value: String?) = match(value, UNKNOWN)
        }
    }

    /**
     * The kind of a derogation: its state value ("date", "furtherNotice") and the text that setDerogation sends.
     */
    enum class DerogatedType(private val value: String, private val commandValue: String) {
        /**
         * UNKNOWN has an empty value and command text, so toCommandString on it gives an empty
         * string.
         */
        DATE("date", "date"), FURTHER_NOTICE("furtherNotice", "further_notice"), UNKNOWN("", "");

        override fun toString() = value

        fun toCommandString(): String = commandValue

        companion object : IGetter<DerogatedType> {
            /**
             * Unlike match, this accepts either text for each constant: "furtherNotice" and
             * "further_notice" both give FURTHER_NOTICE, and "DATE" gives DATE. UNKNOWN is left
             * out explicitly and is returned only as the fallback.
             */
            @JvmStatic
            override fun fromString(value: String?) =
                entries.firstOrNull { it != UNKNOWN && (value.equals(it.value, true) || value.equals(it.commandValue, true)) }
                    ?: UNKNOWN
        }
    }

    /**
     * The unit of a measured temperature (attribute core:MeasuredValueType). TemperatureSensor switches over them
     * without else.
     */
    enum class TemperatureMeasuredType(private val value: String) {
        /**
         * The whole string, prefix included, is compared ignoring case, so
         * "core:TemperatureInCelcius" must stay exactly as written for Celsius readings to parse.
         */
        CELSIUS("core:TemperatureInCelcius"), FAHRENHEIT("core:TemperatureInFahrenheit"),
        KELVIN("core:TemperatureInKelvin"), UNKNOWN("");

        override fun toString() = value

        companion object : IGetter<TemperatureMeasuredType> {
            @JvmStatic
            override fun fromString(value: String?) = match(value, UNKNOWN)
        }
    }

    /**
     * "energyHeating" and "energyCooling" are distinct values from "heating" and "cooling". Each
     * maps only to its own constant.
     */
    enum class SetPointState(private val value: String) {
        HEATING("heating"), COOLING("cooling"), ENERGY_HEATING("energyHeating"), ENERGY_COOLING("energyCooling"),
        UNKNOWN("");

        override fun toString() = value

        companion object : IGetter<SetPointState> {
            @JvmStatic
            override fun fromString(value: String?) = match(value, UNKNOWN)
        }
    }

    /**
     * The Z-Wave thermostat modes, each with the state that holds its set point.
     */
    enum class ThermostatState(private val value: String, private val getterStateName: String) {
        /**
         * OFF and UNKNOWN have no set-point state, so getGetterStateName gives an empty string for
         * them.
         */
        OFF("off", ""),
        HEATING("heating", "zwave:SetPointHeatingValueState"),
        ENERGY_HEATING("energyHeating", "zwave:SetPointEnergyheatValueState"),
        UNKNOWN("", "");

        override fun toString() = value

        /**
         * The name of the state that holds this mode's set point, such as
         * zwave:SetPointHeatingValueState for HEATING.
         */
        fun getGetterStateName(): String = getterStateName

        companion object : IGetter<ThermostatState> {
            @JvmStatic
            override fun fromString(value: String?) = match(value, UNKNOWN)
        }
    }

    /**
     * "accesspoint" is one word, so "access_point" or "accessPoint" with a separator gives
     * UNKNOWN.
     */
    enum class WifiModeState(private val value: String) {
        ACCESS_POINT("accesspoint"), INFRASTRUCTURE("infrastructure"), UNKNOWN("");

        override fun toString() = value

        companion object : IGetter<WifiModeState> {
            @JvmStatic
            override fun fromString(value: String?) = match(value, UNKNOWN)
        }
    }

    enum class DirectionState(private val value: String) {
        UP("up"), DOWN("down"), STOP("stop"), UNKNOWN("");

        override fun toString() = value

        companion object : IGetter<DirectionState> {
            override fun fromString(value: String?) = match(value, UNKNOWN)
        }
    }

    /**
     * Parsing uses the wire values "wind" and "user", so the constant names LockOriginWind and
     * LockOriginUser themselves give UNKNOWN.
     */
    enum class LockOrigin(private val value: String) {
        LockOriginWind("wind"), LockOriginUser("user"), UNKNOWN("");

        override fun toString() = value

        companion object : IGetter<LockOrigin> {
            @JvmStatic
            override fun fromString(value: String?) = match(value, UNKNOWN)
        }
    }

    /**
     * Only the two user levels are known; any other level gives UNKNOWN.
     */
    enum class PriorityLockLevelState(private val value: String) {
        USER_LEVEL_1("userLevel1"), USER_LEVEL_2("userLevel2"), UNKNOWN("");

        override fun toString() = value

        companion object : IGetter<PriorityLockLevelState> {
            @JvmStatic
            override fun fromString(value: String?) = match(value, UNKNOWN)
        }
    }
}
