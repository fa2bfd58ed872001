/*
 * Collects, in one singleton, the string literals for device states, parameter values, command
 * names and attribute values. Each member is a const val String, so the compiler copies the
 * literal into every use site, and a changed value reaches only code recompiled against this
 * object. Many names share one literal, and a set of members with the DEVICE_STATE_VALUE_ prefix
 * are deprecated aliases that point callers to the unprefixed name. Matching against these values
 * is exact, case-sensitive string equality, so the spacing, casing, separators and prefixes inside
 * each literal are part of what callers depend on.
 */
package com.drarefen.epos.device

/**
 * Has no functions and no mutable state, so no call order applies; callers write
 * DeviceStateValue.NAME with no instance, and because the members are const, reading one does not
 * need the object to be initialised at run time.
 */
object DeviceStateValue {
    /**
     * Holds the four-character text NULL, not Kotlin null, so a state whose value is null never
     * equals it; a caller that must handle both has to test for null separately.
     */
    const val NULL = "NULL"
    /**
     * Contains a space and is all lower case, so "notAvailable" or the UNAVAILABLE literal
     * "unavailable" do not match it; the deprecated alias DEVICE_STATE_VALUE_NOT_AVAILABLE repeats
     * this same text.
     */
    const val NOT_AVAILABLE = "not available"
    /**
     * Starts with a capital letter, as SET does; "not set" in lower case would fail an ==
     * comparison against this value.
     */
    const val NOT_SET = "Not set"
    const val TEST = "test"
    const val ENABLE = "enable"
    const val DISABLE = "disable"
    const val DEFAULT = "default"
    /**
     * A String, not a Boolean: "TRUE".toBoolean() is true, because toBoolean ignores case, but
     * "TRUE" == TRUE is false, so callers must choose on purpose between parsing and exact
     * comparison.
     */
    const val TRUE = "true"

    /**
     * The literal "off" is shared with MODE_OFF, REPEATER_OFF, PARAMETER_VALUE_OFF and the alias
     * DEVICE_STATE_VALUE_OFF, so a received "off" cannot show which of them was meant, and in a
     * when with several of them as branches only the first one listed runs.
     */
    const val OFF = "off"
    const val ON = "on"
    const val SET = "Set"
    /**
     * MIN and MAX are bare lower-case words; MIN_SET_POINT and MAX_SET_POINT further down hold
     * different, camel-case literals and do not equal these.
     */
    const val MIN = "min"
    const val MAX = "max"

    const val ENABLED = "enabled"
    const val AVAILABLE = "available"
    const val NO = "no"
    const val YES = "yes"
    const val OK = "ok"
    const val NORMAL = "normal"
    /**
     * The hyphen is part of the value, in the same style as SWP_OFF; "dhwOff" or "dhw_off" would
     * not match.
     */
    const val DHW_OFF = "dhw-off"
    const val PENDING = "pending"
    const val BLOCK = "block"
    const val FIX = "fix"
    const val REGISTERED = "registred"
    const val MY = "my"
    /**
     * Numbered levels here append the digit straight onto camel case, whereas COMFORT_1 uses a
     * hyphen ("comfort-1") and COMFORT_LEVEL_1 spells out "comfortLevel1"; each numbered family
     * uses its own joiner, so a value built by adding an index must copy the joiner of that
     * family.
     */
    const val USER_LEVEL_1 = "userLevel1"
    const val USER_LEVEL_2 = "userLevel2"
    const val DISCONNECTED = "disconnected"
    const val ZONE1 = "zone1"
    const val ZONE2 = "zone2"

    /**
     * PARTIAL_1 and PARTIAL_2 carry the digit in their text, whereas STATE_VALUE_PARTIAL and
     * PARTIAL_STATE both hold the bare "partial", so the numbered and unnumbered forms never
     * compare equal.
     */
    const val PARTIAL_1 = "partial1"
    const val PARTIAL_2 = "partial2"
    const val DATE_SCHEDULING = "dateScheduling"
    const val NO_BODY_INSIDE = "noPersonInside"
    const val BOTTOM_HEAT = "bottomHeat"
    const val BOTTOM_FAN = "bottomFan"
    const val STOP_RINSE = "stopRinse"
    const val COMFORT_LEVEL_1 = "comfortLevel1"
    const val COMFORT_LEVEL_2 = "comfortLevel2"
    const val COMFORT_LEVEL_3 = "comfortLevel3"
    const val COMFORT_LEVEL_4 = "comfortLevel4"
    const val MANU = "manu"
    const val PROG = "prog"
    /**
     * These eight range values are one-word camel-case literals, so equality needs the exact
     * casing of every internal capital letter.
     */
    const val HIGH_TEMPERATURE_AND_HUMIDITY_RANGE = "highTemperatureAndHumidityRange"
    const val EXCESSIVELY_DRY_AIR_RANGE = "excessivelyDryAirRange"
    const val SLIGHTLY_HOT_AND_HUMID_RANGE = "slightlyHotAndHumidRange"
    const val HIGH_HUMIDITY_RANGE = "highHumidityRange"
    const val SLIGHTLY_HUMID_RANGE = "slightlyHumidRange"
    const val OPTIMAL_AIR_RANGE = "optimalAirRange"
    const val SLIGHTLY_DRY_AIR_RANGE = "slightlyDryAirRange"
    const val DRY_AIR_RANGE = "dryAirRange"
    const val FULL = "full"
    const val LIMITED = "limited"
    const val UNAVAILABLE = "unavailable"
    const val CUMULATED = "cumulated"
    const val LOW_BATTERY = "lowBattery"
    const val DUST_MITES_INDICATOR = "dustMitesIndicator"
    const val MOULDS_RISK = "mouldsRisk"
    const val MOULDS_AND_DUST_MITES_RISK = "mouldsAndDustMitesRisk"
    const val HUMAN_PROTECTION = "humanProtection"
    const val DRYNESS_INDICATOR = "drynessIndicator"
    const val EXTERNAL = "external"
    const val INTERNAL = "internal"
    const val ALL = "all"
    const val COMFORT = "comfort"
    const val ECO = "eco"
    /**
     * The literal "auto" is shared with AUTO and VENTILATION_AUTO, and MODE_TIMER shares "timer"
     * with TIMER, so switching on a received value cannot tell these members apart.
     */
    const val MODE_AUTO = "auto"
    const val MODE_TIMER = "timer"
    /**
     * Command names in this group are lower camel case beginning with "get", in the style of
     * GET_MEDIA_INFO, GET_GROUP_MUTE and GET_CURRENT_TRANSPORT_ACTIONS.
     */
    const val GET_GROUP_VOLUME = "getGroupVolume"
    const val GET_MEDIA_INFO = "getMediaInfo"
    /**
     * The mute commands come as plain and group pairs; the group forms are separate literals
     * ("muteGroup", "unmuteGroup") and do not equal the plain ones.
     */
    const val MUTE_COMMAND = "mute"
    const val UNMUTE_COMMAND = "unmute"
    /**
     * Unlike most members, this literal is upper snake case and identical to the member name, as
     * with SET_TIME to SET_WINDOW_OPEN and SET_ENERGY_COUNTER to SET_PAIRING_RF; a lower-case form
     * would not match.
     */
    const val SET_POWER_HEATING = "SET_POWER_HEATING"
    const val MUTE_GROUP_COMMAND = "muteGroup"
    const val UNMUTE_GROUP_COMMAND = "unmuteGroup"
    /**
     * PAUSE_COMMAND holds the same "pause" as PAUSE, and STOP_COMMAND the same "stop" as STOP and
     * STATE_STOP, while PLAY_COMMAND ("play") differs from PLAY ("Play") only by case and so never
     * equals it.
     */
    const val PAUSE_COMMAND = "pause"
    const val STOP_COMMAND = "stop"
    const val PLAY_COMMAND = "play"

    /**
     * NEXT_COMMAND "next" and PREVIOUS_COMMAND "previous" differ from NEXT "Next" and PREVIOUS
     * "Previous" only by the first letter's case, so == between them is false; REWIND_COMMAND, by
     * contrast, equals REWIND.
     */
    const val NEXT_COMMAND = "next"
    const val REWIND_COMMAND = "rewind"
    const val PREVIOUS_COMMAND = "previous"
    /**
     * MODE_COOL holds "cooling", the same text as COOLING and THERMAL_CONFIGURATION_STATE_COOLING,
     * and not COOL's "cool".
     */
    const val MODE_COOL = "cooling"
    const val MODE_OFF = "off"
    const val MODE_FAN = "fan"
    const val SET_TIME = "SET_TIME"
    const val SET_PROG = "SET_PROG"
    const val SET_OFFSET = "SET_OFFSET"
    const val SET_WINDOW_OPEN = "SET_WINDOW_OPEN"
    /**
     * Written as one lower-case word, so "fullPower" or "full power" would not match.
     */
    const val FULL_POWER = "fullpower"
    const val FURNACE = "furnace"
    const val BOILER = "boiler"
    const val HEATPUMP = "heatPump"
    /**
     * The literal "error" is shared with AIR_QUALITY_ERRROR and the alias
     * DEVICE_STATE_VALUE_ERROR; ERROR_TIMEOUT, ERROR_ON_UPGRADE and
     * ERROR_DEFAULT_INITIAL_CONDITION all begin with "error-", so a startsWith("error") test
     * matches all four members while == matches only this literal.
     */
    const val ERROR = "error"

    /**
     * Deprecated aliases; use the constants without the DEVICE_STATE_VALUE_ prefix.
     */

    @Deprecated(
        message = "Use ALARM",
        replaceWith = ReplaceWith("DeviceStateValue.ALARM", "com.drarefen.epos.device"),
        level = DeprecationLevel.WARNING,
    )
    /**
     * Each deprecated alias here keeps the same text as its target; DeprecationLevel.WARNING still
     * lets callers compile but flags every use, and ReplaceWith, with the package named as its
     * import, lets the IDE rewrite a use to the unprefixed member. Raising the level to ERROR
     * would stop callers compiling.
     */
    const val DEVICE_STATE_VALUE_ALARM = "alarm"

    /**
     * Points to ALARM_OFF, which is declared much further down with the same "alarmOff" text.
     */
    @Deprecated(
        message = "Use ALARM_OFF",
        replaceWith = ReplaceWith("DeviceStateValue.ALARM_OFF", "com.drarefen.epos.device"),
        level = DeprecationLevel.WARNING,
    )
    const val DEVICE_STATE_VALUE_ALARM_OFF = "alarmOff"

    /**
     * Most aliases, such as this one, repeat the literal instead of referring to their target, so
     * a change to BLOCK would not carry over here and the two would then differ.
     */
    @Deprecated(
        message = "Use BLOCK",
        replaceWith = ReplaceWith("DeviceStateValue.BLOCK", "com.drarefen.epos.device"),
        level = DeprecationLevel.WARNING,
    )
    const val DEVICE_STATE_VALUE_BLOCK = "block"

    @Deprecated(
        message = "Use COOL",
        replaceWith = ReplaceWith("DeviceStateValue.COOL", "com.drarefen.epos.device"),
        level = DeprecationLevel.WARNING,
    )
    /**
     * "cool" here, and in COOL, is a different literal from MODE_COOL's "cooling".
     */
    const val DEVICE_STATE_VALUE_COOL = "cool"

    @Deprecated(
        message = "Use DEPLOY",
        replaceWith = ReplaceWith("DeviceStateValue.DEPLOY", "com.drarefen.epos.device"),
        level = DeprecationLevel.WARNING,
    )
    const val DEVICE_STATE_VALUE_DEPLOY = "deploy"

    @Deprecated(
        message = "Use DETECTED",
        replaceWith = ReplaceWith("DeviceStateValue.DETECTED", "com.drarefen.epos.device"),
        level = DeprecationLevel.WARNING,
    )
    const val DEVICE_STATE_VALUE_DETECTED = "detected"

    @Deprecated(
        message = "Use DHW_OFF",
        replaceWith = ReplaceWith("DeviceStateValue.DHW_OFF", "com.drarefen.epos.device"),
        level = DeprecationLevel.WARNING,
    )
    const val DEVICE_STATE_VALUE_DHW_OFF = "dhw-off"

    @Deprecated(
        message = "Use DOWN",
        replaceWith = ReplaceWith("DeviceStateValue.DOWN", "com.drarefen.epos.device"),
        level = DeprecationLevel.WARNING,
    )
    const val DEVICE_STATE_VALUE_DOWN = "down"

    @Deprecated(
        message = "Use ERROR",
        replaceWith = ReplaceWith("DeviceStateValue.ERROR", "com.drarefen.epos.device"),
        level = DeprecationLevel.WARNING,
    )
    const val DEVICE_STATE_VALUE_ERROR = "error"

    @Deprecated(
        message = "Use FIX",
        replaceWith = ReplaceWith("DeviceStateValue.FIX", "com.drarefen.epos.device"),
        level = DeprecationLevel.WARNING,
    )
    const val DEVICE_STATE_VALUE_FIX = "fix"

    @Deprecated(
        message = "Use HEAT",
        replaceWith = ReplaceWith("DeviceStateValue.HEAT", "com.drarefen.epos.device"),
        level = DeprecationLevel.WARNING,
    )
    const val DEVICE_STATE_VALUE_HEAT = "heat"

    @Deprecated(
        message = "Use HIGH_DEMAND",
        replaceWith = ReplaceWith("DeviceStateValue.HIGH_DEMAND", "com.drarefen.epos.device"),
        level = DeprecationLevel.WARNING,
    )
    /**
     * HIGH_DEMAND is defined as this alias, not the reverse, so the literal "high demand", with
     * its space, lives only here; deleting this alias first requires moving the literal into
     * HIGH_DEMAND.
     */
    const val DEVICE_STATE_VALUE_HIGH_DEMAND = "high demand"

    @Deprecated(
        message = "Use IDENTIFY",
        replaceWith = ReplaceWith("DeviceStateValue.IDENTIFY", "com.drarefen.epos.device"),
        level = DeprecationLevel.WARNING,
    )
    const val DEVICE_STATE_VALUE_IDENTIFY = "identify"

    @Deprecated(
        message = "Use MY",
        replaceWith = ReplaceWith("DeviceStateValue.MY", "com.drarefen.epos.device"),
        level = DeprecationLevel.WARNING,
    )
    const val DEVICE_STATE_VALUE_MY = "my"

    @Deprecated(
        message = "Use NO",
        replaceWith = ReplaceWith("DeviceStateValue.NO", "com.drarefen.epos.device"),
        level = DeprecationLevel.WARNING,
    )
    const val DEVICE_STATE_VALUE_NO = "no"

    @Deprecated(
        message = "Use NORMAL",
        replaceWith = ReplaceWith("DeviceStateValue.NORMAL", "com.drarefen.epos.device"),
        level = DeprecationLevel.WARNING,
    )
    const val DEVICE_STATE_VALUE_NORMAL = "normal"

    @Deprecated(
        message = "Use NOTDETECTED",
        replaceWith = ReplaceWith("DeviceStateValue.NOTDETECTED", "com.drarefen.epos.device"),
        level = DeprecationLevel.WARNING,
    )
    /**
     * The target literal is camel case "notDetected", so "not detected" with a space or
     * "notdetected" would not match.
     */
    const val DEVICE_STATE_VALUE_NOTDETECTED = "notDetected"

    @Deprecated(
        message = "Use OFF",
        replaceWith = ReplaceWith("DeviceStateValue.OFF", "com.drarefen.epos.device"),
        level = DeprecationLevel.WARNING,
    )
    const val DEVICE_STATE_VALUE_OFF = "off"

    @Deprecated(
        message = "Use ON",
        replaceWith = ReplaceWith("DeviceStateValue.ON", "com.drarefen.epos.device"),
        level = DeprecationLevel.WARNING,
    )
    const val DEVICE_STATE_VALUE_ON = "on"

    @Deprecated(
        message = "Use OPENED",
        replaceWith = ReplaceWith("DeviceStateValue.OPENED", "com.drarefen.epos.device"),
        level = DeprecationLevel.WARNING,
    )
    const val DEVICE_STATE_VALUE_OPENED = "opened"

    @Deprecated(
        message = "Use PARTIAL_1",
        replaceWith = ReplaceWith("DeviceStateValue.PARTIAL_1", "com.drarefen.epos.device"),
        level = DeprecationLevel.WARNING,
    )
    const val DEVICE_STATE_VALUE_PARTIAL_1 = "partial1"

    @Deprecated(
        message = "Use PARTIAL_2",
        replaceWith = ReplaceWith("DeviceStateValue.PARTIAL_2", "com.drarefen.epos.device"),
        level = DeprecationLevel.WARNING,
    )
    const val DEVICE_STATE_VALUE_PARTIAL_2 = "partial2"

    @Deprecated(
        message = "Use PENDING",
        replaceWith = ReplaceWith("DeviceStateValue.PENDING", "com.drarefen.epos.device"),
        level = DeprecationLevel.WARNING,
    )
    const val DEVICE_STATE_VALUE_PENDING = "pending"

    @Deprecated(
        message = "Use RUN",
        replaceWith = ReplaceWith("DeviceStateValue.RUN", "com.drarefen.epos.device"),
        level = DeprecationLevel.WARNING,
    )
    const val DEVICE_STATE_VALUE_RUN = "run"

    @Deprecated(
        message = "Use SECURED",
        replaceWith = ReplaceWith("DeviceStateValue.SECURED", "com.drarefen.epos.device"),
        level = DeprecationLevel.WARNING,
    )
    const val DEVICE_STATE_VALUE_SECURED = "secured"

    @Deprecated(
        message = "Use SOS",
        replaceWith = ReplaceWith("DeviceStateValue.SOS", "com.drarefen.epos.device"),
        level = DeprecationLevel.WARNING,
    )
    const val DEVICE_STATE_VALUE_SOS = "sos"

    @Deprecated(
        message = "Use STANDARD",
        replaceWith = ReplaceWith("DeviceStateValue.STANDARD", "com.drarefen.epos.device"),
        level = DeprecationLevel.WARNING,
    )
    /**
     * STANDARD is defined from this alias, so this line is the only place that holds the text
     * "standard"; SIREN_VOLUME_STANDARD repeats it as a separate literal.
     */
    const val DEVICE_STATE_VALUE_STANDARD = "standard"

    @Deprecated(
        message = "Use STOP",
        replaceWith = ReplaceWith("DeviceStateValue.STOP", "com.drarefen.epos.device"),
        level = DeprecationLevel.WARNING,
    )
    const val DEVICE_STATE_VALUE_STOP = "stop"

    @Deprecated(
        message = "Use SUMMER",
        replaceWith = ReplaceWith("DeviceStateValue.SUMMER", "com.drarefen.epos.device"),
        level = DeprecationLevel.WARNING,
    )
    /**
     * SUMMER and WINTER are both defined from their deprecated aliases, so those two literals also
     * live only in these alias lines.
     */
    const val DEVICE_STATE_VALUE_SUMMER = "summer"

    @Deprecated(
        message = "Use TEST",
        replaceWith = ReplaceWith("DeviceStateValue.TEST", "com.drarefen.epos.device"),
        level = DeprecationLevel.WARNING,
    )
    const val DEVICE_STATE_VALUE_TEST = "test"

    @Deprecated(
        message = "Use UNDEPLOY",
        replaceWith = ReplaceWith("DeviceStateValue.UNDEPLOY", "com.drarefen.epos.device"),
        level = DeprecationLevel.WARNING,
    )
    const val DEVICE_STATE_VALUE_UNDEPLOY = "undeploy"

    @Deprecated(
        message = "Use UP",
        replaceWith = ReplaceWith("DeviceStateValue.UP", "com.drarefen.epos.device"),
        level = DeprecationLevel.WARNING,
    )
    const val DEVICE_STATE_VALUE_UP = "up"

    @Deprecated(
        message = "Use WINTER",
        replaceWith = ReplaceWith("DeviceStateValue.WINTER", "com.drarefen.epos.device"),
        level = DeprecationLevel.WARNING,
    )
    const val DEVICE_STATE_VALUE_WINTER = "winter"

    /**
     * The fourth member whose value is "stop", after STOP_COMMAND, STATE_STOP and the alias
     * DEVICE_STATE_VALUE_STOP.
     */
    const val STOP = "stop"

    const val CUSTOM = "custom"

    const val TOTAL = "total"

    const val BOOST = "boost"

    const val SLEEP = "sleep"

    /**
     * CLOSE, CLOSED and CLOSING are three distinct literals, as are OPEN, OPENED and OPENING, so a
     * check for one tense does not match the others.
     */
    const val CLOSE = "close"

    const val OPENED = "opened"

    const val PEDESTRIAN = "pedestrian"

    /**
     * These equal RAIN_ALARM_SENSOR_INACTIVE and RAIN_ALARM_SENSOR_ACTIVE, and ALARM_VALUE also
     * equals ALARM, so they are interchangeable in comparisons.
     */
    const val NO_ALARM_VALUE = "noAlarm"

    const val ALARM_VALUE = "alarm"

    const val ERROR_DEFAULT_INITIAL_CONDITION = "error-default-initial-condition"

    /**
     * STATE_HORIZONTAL, STATE_VERTICAL and STATE_BOTH form one small set of plain lower-case
     * words.
     */
    const val STATE_HORIZONTAL = "horizontal"

    const val STATE_VALUE_PEDESTRIAN = "pedestrian"

    const val STATE_VALUE_PARTIAL = "partial"

    /**
     * "unknown" differs from UNDEFINED's "undefined", so code that treats the two alike must test
     * both.
     */
    const val STATE_VALUE_UNKNOWN = "unknown"

    const val STATE_STOP = "stop"

    const val STATE_BOTH = "both"

    const val STATE_VERTICAL = "vertical"

    @Deprecated(
        message = "Use ALARM_ON",
        replaceWith = ReplaceWith("DeviceStateValue.ALARM_ON", "com.drarefen.epos.device"),
        level = DeprecationLevel.WARNING,
    )
    /**
     * Targets ALARM_ON, which is declared far below in the alphabetical block with the same
     * "alarmOn" text.
     */
    const val DEVICE_STATE_VALUE_ALARM_ON = "alarmOn"

    @Deprecated(
        message = "Use OPEN",
        replaceWith = ReplaceWith("DeviceStateValue.OPEN", "com.drarefen.epos.device"),
        level = DeprecationLevel.WARNING,
    )
    const val DEVICE_STATE_VALUE_OPEN = "open"

    @Deprecated(
        message = "Use CLOSED",
        replaceWith = ReplaceWith("DeviceStateValue.CLOSED", "com.drarefen.epos.device"),
        level = DeprecationLevel.WARNING,
    )
    const val DEVICE_STATE_VALUE_CLOSED = "closed"

    @Deprecated(
        message = "Use CLOSE",
        replaceWith = ReplaceWith("DeviceStateValue.CLOSE", "com.drarefen.epos.device"),
        level = DeprecationLevel.WARNING,
    )
    const val DEVICE_STATE_VALUE_CLOSE = "close"

    @Deprecated(
        message = "Use UNAVAILABLE",
        replaceWith = ReplaceWith("DeviceStateValue.UNAVAILABLE", "com.drarefen.epos.device"),
        level = DeprecationLevel.WARNING,
    )
    const val DEVICE_STATE_VALUE_UNAVAILABLE = "unavailable"

    @Deprecated(
        message = "Use AVAILABLE",
        replaceWith = ReplaceWith("DeviceStateValue.AVAILABLE", "com.drarefen.epos.device"),
        level = DeprecationLevel.WARNING,
    )
    const val DEVICE_STATE_VALUE_AVAILABLE = "available"

    @Deprecated(
        message = "Use HOME_SECURE",
        replaceWith = ReplaceWith("DeviceStateValue.HOME_SECURE", "com.drarefen.epos.device"),
        level = DeprecationLevel.WARNING,
    )
    const val DEVICE_STATE_VALUE_HOME_SECURE = "homesecure"

    @Deprecated(
        message = "Use PERSONINSIDE",
        replaceWith = ReplaceWith("DeviceStateValue.PERSONINSIDE", "com.drarefen.epos.device"),
        level = DeprecationLevel.WARNING,
    )
    const val DEVICE_STATE_VALUE_PERSONINSIDE = "personInside"

    // Heat thermo on,off , cool thermo on, off and etc.

    @Deprecated(
        message = "Use HEAT_THERMO_ON",
        replaceWith = ReplaceWith("DeviceStateValue.HEAT_THERMO_ON", "com.drarefen.epos.device"),
        level = DeprecationLevel.WARNING,
    )
    /**
     * These values join a word and a hyphenated suffix with a space; the unprefixed HEAT_THERMO_ON
     * through COOL_DEMAND_OFF further down repeat them as separate literals, so any change must be
     * made in both places.
     */
    const val DEVICE_STATE_VALUE_HEAT_THERMO_ON = "heat thermo-on"

    @Deprecated(
        message = "Use HEAT_THERMO_OFF",
        replaceWith = ReplaceWith("DeviceStateValue.HEAT_THERMO_OFF", "com.drarefen.epos.device"),
        level = DeprecationLevel.WARNING,
    )
    const val DEVICE_STATE_VALUE_HEAT_THERMO_OFF = "heat thermo-off"

    @Deprecated(
        message = "Use COOL_THERMO_ON",
        replaceWith = ReplaceWith("DeviceStateValue.COOL_THERMO_ON", "com.drarefen.epos.device"),
        level = DeprecationLevel.WARNING,
    )
    const val DEVICE_STATE_VALUE_COOL_THERMO_ON = "cool thermo-on"

    @Deprecated(
        message = "Use COOL_THERMO_OFF",
        replaceWith = ReplaceWith("DeviceStateValue.COOL_THERMO_OFF", "com.drarefen.epos.device"),
        level = DeprecationLevel.WARNING,
    )
    const val DEVICE_STATE_VALUE_COOL_THERMO_OFF = "cool thermo-off"

    @Deprecated(
        message = "Use HEAT_DEMAND_OFF",
        replaceWith = ReplaceWith("DeviceStateValue.HEAT_DEMAND_OFF", "com.drarefen.epos.device"),
        level = DeprecationLevel.WARNING,
    )
    const val DEVICE_STATE_VALUE_HEAT_DEMAND_OFF = "heat demand-off"

    @Deprecated(
        message = "Use COOL_DEMAND_OFF",
        replaceWith = ReplaceWith("DeviceStateValue.COOL_DEMAND_OFF", "com.drarefen.epos.device"),
        level = DeprecationLevel.WARNING,
    )
    const val DEVICE_STATE_VALUE_COOL_DEMAND_OFF = "cool demand-off"

    @Deprecated(
        message = "Use SWP_OFF",
        replaceWith = ReplaceWith("DeviceStateValue.SWP_OFF", "com.drarefen.epos.device"),
        level = DeprecationLevel.WARNING,
    )
    const val DEVICE_STATE_VALUE_SWP_OFF = "swp-off"

    @Deprecated(
        message = "Use NOPERSONINSIDE",
        replaceWith = ReplaceWith("DeviceStateValue.NOPERSONINSIDE", "com.drarefen.epos.device"),
        level = DeprecationLevel.WARNING,
    )
    /**
     * NO_BODY_INSIDE near the top and NOPERSONINSIDE both hold this same "noPersonInside" text, so
     * the value has three names.
     */
    const val DEVICE_STATE_VALUE_NOPERSONINSIDE = "noPersonInside"

    const val AUTO = "auto"

    const val HEAT = "heat"

    /**
     * One lower-case word with no separators, unlike the hyphenated HEATING_COOLING_AUTO.
     */
    const val AUTO_CHANGE_OVER = "autochangeover"

    const val AWAY_HEAT = "awayheat"

    const val AWAY_COOL = "awaycool"

    const val END_MODE = "endMode"

    const val SHORT = "short"

    /**
     * LIMIT_UP and LIMIT_DOWN contain a space, so they never equal UP or DOWN.
     */
    const val LIMIT_UP = "limit up"

    const val LIMIT_DOWN = "limit down"

    /**
     * Literals repeat the member name in upper snake case; COMFORT ("comfort"),
     * MINIBOX_STATE_COMFORT ("COMFORT") and STATE_COMFORT ("STATE_COMFORT") are three different
     * texts for similar names, and none equals another.
     */
    const val STATE_USER_PROGRAM = "STATE_USER_PROGRAM"

    const val STATE_AUTO_PROG = "STATE_AUTO_PROG"

    const val STATE_ANTIFROST = "STATE_ANTIFROST"

    const val STATE_ECO = "STATE_ECO"

    const val STATE_COMFORT = "STATE_COMFORT"

    const val STATE_ERROR_CTN = "STATE_ERROR_CTN"

    const val STATE_WINDOW_OPEN = "STATE_WINDOW_OPEN"

    const val STATE_OFF = "STATE_OFF"

    const val STATE_PILOT_WIRE = "STATE_PILOT_WIRE"

    /**
     * The value contains a space and differs from LOCK ("lock") and LOCKED ("locked").
     */
    const val STATE_LOCK_KEYBOARD = "lock keyboard"

    const val STATE_UNLOCK_KEYBOARD = "unlock keyboard"

    /**
     * Hyphenated numbered values; compare the camel-case COMFORT_LEVEL_1 to COMFORT_LEVEL_4 near
     * the top.
     */
    const val COMFORT_1 = "comfort-1"

    const val COMFORT_2 = "comfort-2"

    const val ECO_COTTON = "ecoCotton"

    const val WOOL = "wool"

    const val ULINK = "ulink"

    const val TEMPERATURE = "temperature"

    const val SHUFFLE = "shuffle"

    @Deprecated(
        message = "Use TIMER",
        replaceWith = ReplaceWith("DeviceStateValue.TIMER", "com.drarefen.epos.device"),
        level = DeprecationLevel.WARNING,
    )
    /**
     * TIMER is defined as this alias, so the "timer" literal lives here; MODE_TIMER holds the same
     * text independently.
     */
    const val DEVICE_STATE_VALUE_TIMER = "timer"

    @Deprecated(
        message = "Use TILT",
        replaceWith = ReplaceWith("DeviceStateValue.TILT", "com.drarefen.epos.device"),
        level = DeprecationLevel.WARNING,
    )
    const val DEVICE_STATE_VALUE_TILT = "tilt"

    @Deprecated(
        message = "Use TOTAL",
        replaceWith = ReplaceWith("DeviceStateValue.TOTAL", "com.drarefen.epos.device"),
        level = DeprecationLevel.WARNING,
    )
    const val DEVICE_STATE_VALUE_TOTAL = "total"

    const val GRADIENT = "gradient"

    @Deprecated(
        message = "Use GRADIENT",
        replaceWith = ReplaceWith("DeviceStateValue.GRADIENT", "com.drarefen.epos.device"),
        level = DeprecationLevel.WARNING,
    )
    /**
     * GRADIENT is declared just above with its own literal, so this alias and its target are two
     * separate copies of "gradient".
     */
    const val DEVICE_STATE_VALUE_GRADIENT = "gradient"

    @Deprecated(
        message = "Use ZONE1",
        replaceWith = ReplaceWith("DeviceStateValue.ZONE1", "com.drarefen.epos.device"),
        level = DeprecationLevel.WARNING,
    )
    const val DEVICE_STATE_VALUE_ZONE1 = "zone1"


    @Deprecated(
        message = "Use ZONE2",
        replaceWith = ReplaceWith("DeviceStateValue.ZONE2", "com.drarefen.epos.device"),
        level = DeprecationLevel.WARNING,
    )
    const val DEVICE_STATE_VALUE_ZONE2 = "zone2"

    @Deprecated(
        message = "Use ROCKER",
        replaceWith = ReplaceWith("DeviceStateValue.ROCKER", "com.drarefen.epos.device"),
        level = DeprecationLevel.WARNING,
    )
    const val DEVICE_STATE_VALUE_ROCKER = "rocker"

    @Deprecated(
        message = "Use POINTS",
        replaceWith = ReplaceWith("DeviceStateValue.POINTS", "com.drarefen.epos.device"),
        level = DeprecationLevel.WARNING,
    )
    const val DEVICE_STATE_VALUE_POINTS = "points"

    const val DAYLOCKED = "daylocked"

    @Deprecated(
        message = "Use DAYLOCKED",
        replaceWith = ReplaceWith("DeviceStateValue.DAYLOCKED", "com.drarefen.epos.device"),
        level = DeprecationLevel.WARNING,
    )
    /**
     * This alias refers to DAYLOCKED instead of repeating the text, so it follows any change to
     * DAYLOCKED, as DEVICE_STATE_VALUE_IN_PROGRESS and DEVICE_STATE_VALUE_TRUE also do.
     */
    const val DEVICE_STATE_VALUE_DAYLOCKED = DAYLOCKED


    /**
     * Despite the DEVICE_ATTRIBUTE_VALUE_ prefix, these two are not deprecated and have no
     * unprefixed equivalent.
     */
    const val DEVICE_ATTRIBUTE_VALUE_BATTERY = "battery"

    const val DEVICE_ATTRIBUTE_VALUE_MAIN_SUPPLY = "mainSupply"

    /**
     * The value comes from the deprecated alias; since both are const, callers of TIMER still get
     * the inlined "timer", and removing the alias needs the literal written here first.
     */
    const val TIMER = DEVICE_STATE_VALUE_TIMER


    const val STANDARD = DEVICE_STATE_VALUE_STANDARD

    const val HIGH_DEMAND = DEVICE_STATE_VALUE_HIGH_DEMAND

    const val SUMMER = DEVICE_STATE_VALUE_SUMMER

    const val WINTER = DEVICE_STATE_VALUE_WINTER

    /**
     * NOT_OFFLOAD, OFFLOAD and OFFLOADING are three distinct literals.
     */
    const val NOT_OFFLOAD = "notOffload"

    const val OFFLOAD = "offload"

    const val SINGLE = "single"

    const val PROGRAM = "program"

    /**
     * UNLOCKED and LOCKED differ from UNLOCK and LOCK further down, so a state test and a command
     * test are made against different texts.
     */
    const val UNLOCKED = "unlocked"

    const val LOCKED = "locked"

    const val PROTECTED = "protected"

    const val REDUCED = "reduced"

    const val KEEPING_WARM = "keepingWarm"

    const val INSERTED = "inserted"

    const val REMOVED = "removed"

    const val ACCESS_DENIED = "accessDenied"

    const val DETECTED = "detected"

    const val NOTDETECTED = "notDetected"

    const val MAINTENANCE_REQUIRED = "maintenanceRequired"

    const val ROLLING = "rolling"

    const val SLIDING = "sliding"

    const val ENERGY_HEAT = "energyheat"

    const val FROST_PROTECTION = "frostprotection"

    const val IN_PROGRESS = "inProgress"

    const val CLOSED = "closed"

    @Deprecated(
        message = "Use IN_PROGRESS",
        replaceWith = ReplaceWith("DeviceStateValue.IN_PROGRESS", "com.drarefen.epos.device"),
        level = DeprecationLevel.WARNING,
    )
    /**
     * Refers to IN_PROGRESS, so it always carries the same text as that member.
     */
    const val DEVICE_STATE_VALUE_IN_PROGRESS = IN_PROGRESS

    const val AWAY_MODE = "awayMode"

    const val OPENING = "opening"

    const val OPEN = "open"

    const val CLOSING = "closing"


    const val FINISHED = "finished"

    /**
     * Same text as LOCK_ORIGIN_SECURITY.
     */
    const val SECURITY = "security"

    const val VENTILATION = "ventilation"


    const val MOVING = "moving"

    const val TILT = "tilt"

    const val ALARM = "alarm"

    const val HEATING = "heating"

    const val COOLING = "cooling"

    const val OUTDOOR = "outdoor"

    const val INDOOR = "indoor"

    /**
     * VERYLOW is one all-lower-case word, whereas VERY_QUICK is camel case "veryQuick"; LOW shares
     * "low" with BATTERY_LOW and VENTILATION_LOW but not with VENTILATION_LO ("lo").
     */
    const val VERYLOW = "verylow"

    const val LOW = "low"

    const val QUICK = "quick"

    const val MEDIUM = "medium"

    /**
     * "silence" differs from VENTILATION_SILENT's "silent".
     */
    const val SILENCE = "silence"

    const val HIGH = "high"

    const val CONVENTIONAL = "conventional"

    const val STANDBY = "standby"

    const val MANUAL = "manual"

    const val DEFROST = "defrost"

    const val ACCESSPOINT = "accesspoint"

    const val INFRASTRUCTURE = "infrastructure"

    const val SECURED = "secured"


    const val IDENTIFY = "identify"

    const val DEROGATION = "derogation"

    @Deprecated(
        message = "Use NOT_AVAILABLE",
        replaceWith = ReplaceWith("DeviceStateValue.NOT_AVAILABLE", "com.drarefen.epos.device"),
        level = DeprecationLevel.WARNING,
    )
    const val DEVICE_STATE_VALUE_NOT_AVAILABLE = "not available"

    /**
     * This and several other capitalised proper-noun values below keep their own capitalisation,
     * spacing and punctuation, so they must be matched exactly as written.
     */
    const val HONEYWELL = "Honeywell"
    const val AT_HOME_MODE = "atHomeMode"
    /**
     * The HUE_ members are mostly short lower-case words or camel case, while HUE_BEYOND_TABLE is
     * written in PascalCase.
     */
    const val HUE_GO = "go"
    const val ROCKER = "rocker"
    const val HUE_BULB = "bulb"
    const val DIMMER = "dimmer"

    const val LOCK_KEY = "lockKey"

    /**
     * LOCK_ORIGIN_ values are plain words or camel case; LOCK_ORIGIN_SECURITY equals SECURITY.
     */
    const val LOCK_ORIGIN_USER = "user"

    const val LOCK_ORIGIN_WIND = "wind"

    const val LOCK_ORIGIN_RAIN = "rain"

    const val LOCK_ORIGIN_MY_SELF = "myself"

    const val LOCK_ORIGIN_LOCALUSER = "localUser"

    const val LOCK_ORIGIN_SECURITY = "security"
    const val EXTERNAL_GATEWAY = "externalGateway"


    const val SONOS = "Sonos"
    const val AWAY = "away"
    /**
     * Values with the "core:" prefix, here and in the consumption and temperature members, must be
     * compared with the prefix included; "TimeInWeek" alone does not match.
     */
    const val CORE_TIME_IN_WEEK = "core:TimeInWeek"
    const val CORE_TIME_IN_MONTH = "core:TimeInMonth"
    const val ENVIRONMENT_PROTECTION = "environmentProtection"
    const val SECURED_VENTILATION = "securedVentilation"
    const val PUBLIC = "Public"
    /**
     * These playback states are upper snake case ("STOPPED"), while PLAYING is lower case
     * ("playing") and TRANSPORT_BUSY is PascalCase, so each state has to be compared in its own
     * casing.
     */
    const val STOPPED = "STOPPED"
    const val PAUSED_PLAYBACK = "PAUSED_PLAYBACK"
    const val TRANSPORT_BUSY = "TransportBusy"
    const val SFC = "SFC"
    const val DEAD = "dead"
    const val NO_MEDIA_PRESENT = "NO_MEDIA_PRESENT"
    const val TRANSITIONING = "TRANSITIONING"
    const val RL_LED = "RL-LED"
    /**
     * These literals mix upper-case segments, underscores and camel case, and are matched
     * character for character.
     */
    const val X_DLNA_SEEKTIME = "X_DLNA_SeekTime"
    const val X_DLNA_SEEKTRACKNR = "X_DLNA_SeekTrackNr"
    const val NEXT = "Next"
    const val PREVIOUS = "Previous"
    const val REWIND = "rewind"
    const val FORWARD = "forward"
    /**
     * The five quality words are plain strings with no order attached; ranking one above another
     * needs an explicit mapping wherever that comparison is made.
     */
    const val BAD = "bad"
    const val FAIR = "fair"
    const val GOOD = "good"
    const val EXCELLENT = "excellent"
    const val POOR = "poor"
    const val SPONGE_COTTON = "spongeCotton"
    const val TIGHT = "tight"
    const val MOIST = "moist"
    const val WAITING = "waiting"
    const val HEATER = "heater"
    /**
     * Both values contain a space before "mode".
     */
    const val RC_MODE = "RC mode"
    const val RL_MODE = "RL mode"
    const val COMPLEX = "complex"
    const val CLASSIC = "classic"
    /**
     * FURTHER_NOTICE ("further_notice") and FURTHERNOTICE ("furtherNotice") are two different
     * spellings that do not compare equal, and DAY_OFF uses a hyphen.
     */
    const val DAY_OFF = "day-off"
    const val BASIC = "basic"
    const val FURTHER_NOTICE = "further_notice"
    const val DUAL = "dual"
    const val INACTIVE = "inactive"
    const val ACTIVE = "active"
    const val ERROR_TIMEOUT = "error-timeout"
    /**
     * Equals ERROR ("error"), so an air-quality error cannot be told apart from a general one by
     * value alone.
     */
    const val AIR_QUALITY_ERRROR = "error"
    const val ERROR_ON_UPGRADE = "error-on-upgrade"
    const val SET_ENERGY_COUNTER = "SET_ENERGY_COUNTER"
    const val SET_PIR_ABSENCE_TIME = "SET_PIR_ABSENCE_TIME"
    const val SET_PIR_LIGHT_MODE = "SET_PIR_LIGHT_MODE"
    const val SET_PAIRING_RF = "SET_PAIRING_RF"
    /**
     * Same text as the deprecated DEVICE_STATE_VALUE_RUN; RUNNING ("running") is a separate
     * literal.
     */
    const val RUN = "run"
    const val PAUSED_RECORDING = "PAUSED_RECORDING"
    const val RECORDING = "RECORDING"

    const val PLAYING = "playing"
    const val PLAY = "Play"
    const val OFFLINE = "offline"
    const val RUNNING = "running"
    const val ONLINE = "online"
    const val PAUSE = "pause"
    const val STARTED = "started"
    const val IDLE = "idle"
    /**
     * Frost-related values come in several forms, "frostguard", "frost_guard", "frostprotection",
     * "antifrost", "anti-frost", "STATE_ANTIFROST" and "ANTIFROST", and no two of them are equal.
     */
    const val FROSTGUARD = "frostguard"
    const val FROST_GUARD = "frost_guard"
    const val KEYGO = "keygo"
    const val V500 = "v500"
    const val IO2WAY = "io2way"
    const val UPS = "UPS"
    const val NOK = "nok"
    const val DRYING = "drying"
    const val MONOSTABLE = "monostable"
    const val ZONE_CONTROLLER = "zoneController"
    const val NUMBER_OF_DAYS_SCHEDULING = "numberOfDaysScheduling"
    const val HEATING_AND_COOLING = "heatingAndCooling"
    const val GEOFENCING_MODE = "geofencingMode"
    const val SCHNEIDER_SHUTTER = "schneiderShutter"
    const val SCHNEIDER_SHUTTER_OPP = "schneiderShutterOpp"
    const val CIE_XYZ = "cieXYZ"
    const val ALARM_OFF = "alarmOff"
    const val REST = "rest"
    /**
     * The unit part is case-sensitive: "core:ElectricalEnergyInkWh" and
     * CONSUMPTION_ELECTRICAL_ENERGY_IN_MWH's "core:ElectricalEnergyInMWh" differ in the letters
     * before "Wh", and a string built with "KWh" would match neither.
     */
    const val CONSUMPTION_VOLUME_IN_CUBIC_METER = "core:VolumeInCubicMeter"
    const val CONSUMPTION_ELECTRICAL_ENERGY_IN_KWH = "core:ElectricalEnergyInkWh"
    const val CONSUMPTION_ELECTRICAL_POWER_IN_KW = "core:ElectricalPowerInkW"
    const val PYROLITIC_EXPRESS_CLEANING = "pyroliticExpressCleaning"
    const val BREAD = "bread"
    const val STEAM_COTTON = "steamCotton"
    const val SYNTHETICS = "synthetics"
    const val SHIRTS = "shirts"
    const val SPORT = "SPORT"
    const val REMOTED_GUIDE = "remotedGuide"
    const val TOWEL = "towel"
    const val STEAM_DELICATES = "steamDelicates"
    /**
     * ERGONOMICS_ values are spread through the object; the others are ERGONOMICS_TILT_ONLY and
     * the digit-led ERGONOMICS_1D, ERGONOMICS_1D_ADVANCED and ERGONOMICS_2D.
     */
    const val ERGONOMICS_ON_OFF = "onOff"
    const val ERGONOMICS_DIMMING = "dimming"
    const val LOW_TEMPERATURE = "lowTemperature"
    /**
     * The six tariff members differ only by the digit: "core:ConsumptionTariff" + i + "State" for
     * i in 0..5 gives their exact texts, for example i = 3 gives the value of
     * CONSUMPTION_TARIFF3_STATE.
     */
    const val CONSUMPTION_TARIFF0_STATE = "core:ConsumptionTariff0State"
    /**
     * ELECTRICAL_CONTRACT_BASE has the same "Base" text as NATIVE_FUNCTIONAL_LEVEL_BASE.
     */
    const val ELECTRICAL_CONTRACT_HC = "HC"
    const val ELECTRICAL_CONTRACT_BASE = "Base"
    const val ELECTRICAL_CONTRACT_TEMPO = "BBRx"
    const val ELECTRICAL_CONTRACT_EJP = "EJP"
    const val CONSUMPTION_TARIFF1_STATE = "core:ConsumptionTariff1State"
    const val CONSUMPTION_TARIFF2_STATE = "core:ConsumptionTariff2State"
    const val CONSUMPTION_TARIFF3_STATE = "core:ConsumptionTariff3State"
    const val CONSUMPTION_TARIFF4_STATE = "core:ConsumptionTariff4State"
    const val CONSUMPTION_TARIFF5_STATE = "core:ConsumptionTariff5State"

    @Deprecated(
        message = "Use TRUE",
        replaceWith = ReplaceWith("DeviceStateValue.TRUE", "com.drarefen.epos.device"),
        level = DeprecationLevel.WARNING,
    )
    /**
     * Refers to TRUE, so it stays equal to "true".
     */
    const val DEVICE_STATE_VALUE_TRUE = TRUE

    const val TEMPERATURE_OFFSET = "temperatureOffset"

    const val HUE_AND_SATURATION = "hueAndStaturation"
    const val TOGGLE_LIGHT = "toggleLight"
    const val SCENE = "scene"
    /**
     * Four camel-case indicator modes that differ only in their ending words.
     */
    const val INDICATOR_ON_WHEN_LOAD_ON = "indicatorOnWhenLoadOn"
    const val INDICATOR_ALWAYS_ON = "indicatorAlwaysOn"
    const val INDICATOR_ALWAYS_OFF = "indicatorAlwaysOff"
    const val INDICATOR_ON_WHEN_LOAD_OFF = "indicatorOnWhenLoadOff"
    const val CROSSFADE = "crossfade"
    const val SIMU = "Simu"
    const val RTS = "rts"
    /**
     * The digit follows the word directly ("favorite1", "memorized1"), with no separator.
     */
    const val FAVORITE_1 = "favorite1"
    const val FAVORITE_2 = "favorite2"
    const val FAVORITE_3 = "favorite3"
    const val MEMORIZED_1 = "memorized1"
    const val MEMORIZED_2 = "memorized2"
    const val MEMORIZED_3 = "memorized3"
    const val CLOCKWISE = "clockwise"
    const val COUNTER_CLOCKWISE = "counterClockwise"
    const val LIGHT = "light"
    const val TOGGLE_DIMMER = "toggleDimmer"
    /**
     * The "Opp" suffix forms separate literals from the base names, as with STANDARD_SHUTTER and
     * STANDARD_SHUTTER_OPP; "light" never equals "lightOpp".
     */
    const val LIGHT_OPP = "lightOpp"
    const val DIMMER_OPP = "dimmerOpp"
    const val IZYMO = "izymo"
    const val CONVECTOR = "convector"
    const val FAN = "fan"
    const val PRECOOLING = "precooling"
    const val ANALYSIS = "analysis"
    const val MOULD_INDICATOR = "mouldIndicator"
    const val SLEEPING_MODE = "sleepingMode"
    const val HOME = "home"
    const val NIKO = "Niko"
    /**
     * REPEATER_OFF holds the same "off" as OFF, so a repeater setting cannot be told from a
     * general off value by text; the level values are "level1" and "level2".
     */
    const val REPEATER_OFF = "off"
    const val REPEATER_LEVEL1 = "level1"
    const val REPEATER_LEVEL2 = "level2"
    const val HUE_BLOOM = "bloom"
    /**
     * Two-letter lower-case literals; upper-case forms would not match.
     */
    const val HUE_COLOR_STATE_HS = "hs"
    const val HUE_COLOR_STATE_CT = "ct"
    const val HUE_LIGHTSTRIP = "lightStrip"
    const val HUE_BEYOND_TABLE = "HueBeyondTable"
    const val HUE_SPOT = "spot"
    const val HUE_PHOENIX = "phoenix"
    const val HUE_CANDLE = "candle"

    /**
     * NEXT_MODE ("next_mode") and NEXTMODE ("nextMode") are different literals.
     */
    const val NEXT_MODE = "next_mode"
    const val ENERGY_COOL = "energycool"
    /**
     * Contains a space and is lower case, so it equals neither PUBLIC ("Public") nor DEFAULT
     * ("default").
     */
    const val PUBLIC_DEFAULT = "public default"
    const val WATERDROP = "Waterdrop"
    const val WATERDROP_CETHI = "WaterdropCethi"
    const val WATERDROP_CE = "WaterdropCE"
    const val SONOS_GROUP = "Sonos Group"
    const val STEAM_EVACUATION = "steamEvacuation"
    const val NEXTMODE = "nextMode"
    const val FAKE = "fake"
    /**
     * This literal contains a non-ASCII letter, so it equals only text holding the same code
     * points; the same letter written as a base letter plus a combining mark would not match.
     */
    const val HORMANN = "Hörmann"
    const val VELUX = "VELUX"
    const val CIAT = "CIAT"
    /**
     * The compound names keep their capitalisation, and some carry a lower-case or digit prefix
     * joined by a hyphen, such as "n-Hexane" and, further on, "1-Pentanol".
     */
    const val TETRACHLOROETHYLENE = "Tetrachloroethylene"
    const val OZONE = "Ozone"
    const val LSC = "LSC"
    const val SAAC = "SAAC"
    const val N_HEXANE = "n-Hexane"
    const val DIMETHYLSULFIDE = "Dimethylsulfide"
    const val N_OCTANE = "n-Octane"
    const val HYDROGENSULFIDE = "HydrogenSulfide"
    const val XYLENE = "Xylene"
    const val DIETHYLETHER = "DiethylEther"
    const val CYCLOPENTANE = "Cyclopentane"
    const val STYRENE = "Styrene"
    const val ETHYLENEOXIDE = "EthyleneOxide"
    const val IHMNO2 = "IHMNO2"
    const val AMMONIAC = "Ammoniac"
    const val ACETONE = "Acetone"
    const val TOLUENE = "Toluene"
    const val FORMALDEHYDE = "Formaldehyde"
    const val BENZENE = "Benzene"
    /**
     * Same lower camel case "get" style as GET_GROUP_VOLUME and GET_MEDIA_INFO.
     */
    const val GET_CURRENT_TRANSPORT_ACTIONS = "getCurrentTransportActions"
    const val GET_TRANPORT_INFO = "getTransportInfo"
    const val GET_ALL_PLAYING_INFO = "getAllPlayingInfo"

    const val RINSE_SPIN = "rinseSpin"
    const val PEAK_AND_OFF_PEAK_TIMES = "peakAndOffPeakTimes"
    const val PEAK_AND_OFF_PEAK_SCHEDULING = "peakAndOffPeakScheduling"
    /**
     * "dehumidify" differs from DRY ("dry") and DRYING ("drying").
     */
    const val MODE_DEHUMIDIFY = "dehumidify"
    /**
     * Hyphenated, like HEATING_AUTO ("heating-auto") and FORCED_COOLING ("forced-cooling").
     */
    const val HEATING_COOLING_AUTO = "heating-cooling-auto"
    const val GRILL_POWER = "grillPower"
    const val GRILL_FAN = "grillFan"
    const val CONVENTIONAL_FAN = "conventionalFan"
    /**
     * The digits are part of each literal and must appear exactly as written.
     */
    const val PYROLITIC_120_CLEANING = "pyrolitic120Cleaning"
    const val PYROLITIC_105_CLEANING = "pyrolitic105Cleaning"
    const val PYROLITIC_90_CLEANING = "pyrolitic90Cleaning"
    const val PYROLITIC_AUTO_CLEANING = "pyroliticAutoCleaning"
    const val PROGRAMMED_COOKING = "programmedCooking"
    const val GUIDED_COOKING = "guidedCooking"
    const val FAN_COOKING = "fanCooking"
    const val FANNED_GRILL = "fannedGrill"
    const val ABSENCE = "absence"
    /**
     * Upper-case counterparts of COMFORT, ANTIFROST and ECO; they do not equal the lower-case
     * members.
     */
    const val MINIBOX_STATE_COMFORT = "COMFORT"
    const val MINIBOX_STATE_ANTIFROST = "ANTIFROST"
    const val MINIBOX_STATE_ECO = "ECO"
    const val ERGONOMICS_TILT_ONLY = "tiltOnly"
    /**
     * Same text as MANUAL; MANUAL_MODE is a separate "manualMode".
     */
    const val MODE_MANUAL = "manual"
    const val HEATING_AND_COOLING_SEPARATED_SCHEDULING = "heatingAndCoolingSeparatedScheduling"
    const val HEATING_AND_COOLING_COMMON_SCHEDULING = "heatingAndCoolingCommonScheduling"
    const val HEAT_THERMO_ON = "heat thermo-on"
    const val HEAT_DEMAND_OFF = "heat demand-off"
    const val HEAT_THERMO_OFF = "heat thermo-off"
    const val COOL_THERMO_ON = "cool thermo-on"
    const val COOL_THERMO_OFF = "cool thermo-off"
    const val COOL_DEMAND_OFF = "cool demand-off"
    /**
     * Two ventilation vocabularies exist: these full words ("medium", "high", "low", "silent") and
     * VENTILATION_MED, VENTILATION_HI and VENTILATION_LO ("med", "hi", "lo"), which never compare
     * equal to them.
     */
    const val VENTILATION_AUTO = "auto"
    const val VENTILATION_MEDIUM = "medium"
    const val VENTILATION_HIGH = "high"
    const val VENTILATION_LOW = "low"
    const val VENTILATION_SILENT = "silent"
    const val EVENT_BASED = "EVENT_BASED"
    const val UNDEFINED = "undefined"
    const val INTERNAL_SCHEDULING = "internalScheduling"
    const val EXTERNAL_SCHEDULING = "externalScheduling"

    /**
     * ARMED_DAY and ARMED_NIGHT are separate literals from "armed".
     */
    const val ARMED_STATE = "armed"
    const val DISARMED_STATE = "disarmed"

    //****************** Mode Commands *********************//
    const val MODE_HEAT = "heating"
    /**
     * MODE_HEAT, declared just above, is "heating", the same as HEATING, while MODE_MANU equals
     * MANU ("manu").
     */
    const val MODE_MANU = "manu"

    const val BUTYRICACID = "ButyricAcid"
    const val VALERICACID = "ValericAcid"
    const val PENTANOL_1 = "1-Pentanol"
    const val HUE_COLOR_TEMPERATURE_MODULE = "colorTemperatureModule"
    const val BOX_TH_MINI = "BoxTHmini"
    const val BUTANOL_2 = "2-Butanol"
    const val ETHANOL = "Ethanol"
    const val HUE_COLOR_LIGHT_MODULE = "colorLightModule"
    const val METHYLPROPANOL_1 = "1-Methylpropanol"
    const val PROPIONICEACID = "PropioniceAcid"
    const val ACETICACID = "AceticAcid"
    const val METHANOL = "Methanol"
    const val HYBRID = "hybrid"
    const val ACETALDEHUDEUE = "AcetaldehydeUe"
    const val THERMODYNAMIC_DOMESTIC_HOT_WATER = "thermodynamicDomesticHotWater"
    const val ACCUMULATION_DOMESTIC_HOT_WATER = "accumulationDomesticHotWater"
    const val COMBINED_HEAT = "combinedHeat"
    const val EMERGENCY_HEATING = "emergencyHeating"
    const val PARTIAL_STATE = "partial"
    const val EXTERNAL_SET_POINT = "externalSetpoint"
    const val ACTIVE_TIME_PROGRAM = "activeTimeProgram"
    const val SUDDEN_DROP_MODE = "suddenDropMode"
    const val AUXILIARY = "auxiliary"
    /**
     * These literals begin with a digit and mix camel case with an underscore, so they must be
     * copied character for character.
     */
    const val ZIGBEE_1D_PLEATED_SHADE = "1DPleatedShade"
    const val ZIGBEE_2D_SHEER_SHADE = "2DSheerShade"
    const val ZIGBEE_1D_CELLULAR_SHADE = "1DCellular_Shade"
    /**
     * Lower-case unit words, separate from the "core:" temperature unit values.
     */
    const val FAHRENHEIT = "fahrenheit"
    const val CELSIUS = "celsius"

    /**
     * "stand_by" is a different literal from STANDBY's "standby".
     */
    const val STAND_BY = "stand_by"
    const val SIREN_DURATION_DEFAULT_SOUND_PATTERN = "defaultSoundPattern"
    const val SIREN_DURATION_DEFAULT_DURATION = "defaultDuration"
    const val SIREN_REPETITION_TYPE_NO_REPETITION = "noRepetition"
    const val SIREN_REPETITION_TYPE_UNLIMITED = "unlimited"
    const val SIREN_VOLUME_STANDARD = "standard"
    const val SIREN_VOLUME_MEMORIZED_VOLUME = "memorizedVolume"
    const val SIREN_VOLUME_HIGHEST = "highest"
    /**
     * Capitalised, unlike the lower-case MEDIUM; NATIVE_FUNCTIONAL_LEVEL_BASE equals
     * ELECTRICAL_CONTRACT_BASE.
     */
    const val NATIVE_FUNCTIONAL_LEVEL_TOP = "Top"
    const val NATIVE_FUNCTIONAL_LEVEL_MEDIUM = "Medium"
    const val NATIVE_FUNCTIONAL_LEVEL_BASE = "Base"
    /**
     * These category values are two segments joined by a slash, with the first segment shared
     * within each family, so splitting on "/" gives the family and the target.
     */
    const val SENSOR_MEASUREMENT_CATEGORY_ELECTRIC_DHW = "electric/dhw"
    const val SENSOR_MEASUREMENT_CATEGORY_ELECTRIC_AC = "electric/airConditioning"
    const val SENSOR_MEASUREMENT_CATEGORY_ELECTRIC_HEATING = "electric/heatingSystem"

    const val SENSOR_MEASUREMENT_CATEGORY_THERMAL_DHW = "thermalEnergy/dhw"
    const val SENSOR_MEASUREMENT_CATEGORY_THERMAL_HEATING = "thermalEnergy/heatingSystem"
    const val SENSOR_MEASUREMENT_CATEGORY_GAS_HEATING = "gas/heatingSystem"
    const val SENSOR_MEASUREMENT_CATEGORY_ELECTRIC_OUTLET = "electric/outlet"
    const val SENSOR_MEASUREMENT_CATEGORY_ELECTRIC_OVERALL = "electric/overall"
    const val SENSOR_MEASUREMENT_CATEGORY_ELECTRIC_UNKNOWN = "electric/unknown"
    /**
     * "economy" does not equal ECO's "eco".
     */
    const val PARAM_VALUE_ECONOMY = "economy"
    /**
     * The explicit String type is what the other members infer, and changes neither the type nor
     * the value.
     */
    const val THERMAL_CONFIGURATION_STATE_HEATING_AND_COOLING: String = "heatingAndCooling"
    const val MANUFACTIRER_OVERKIZ = "Overkiz"
    const val MANUFACTIRER_DELTADORE = "deltadore"
    const val LORVIVIK = "Lorvivik"
    const val MANUFACTURER_SPECIFIC = "manufacturerspecific"
    /**
     * Shares "normal" with NORMAL and BATTERY_NORMAL.
     */
    const val THERMAL_OPERATING_MODE_NORMAL = "normal"
    const val RAIN_ALARM_SENSOR_ACTIVE = "alarm"
    const val RAIN_ALARM_SENSOR_INACTIVE = "noAlarm"
    /**
     * PARAMETER_VALUE_ members repeat texts held elsewhere: "comfort" as COMFORT, "secured" as
     * SECURED, "away" as AWAY, "off" as OFF.
     */
    const val PARAMETER_VALUE_COMFORTMODE = "comfort"

    const val PARAMETER_VALUE_SECURED = "secured"

    const val PARAMETER_VALUE_HALTED = "halted"
    const val PARAMETER_VALUE_AWAYMODE = "away"
    const val PARAMETER_VALUE_OFF = "off"
    /**
     * REGULATION_MODE_STANDBY equals STANDBY and PARAMETER_VALUE_STANDBY.
     */
    const val REGULATION_MODE_STANDBY = "standby"
    const val REGULATION_MODE_INCREASE = "increase"
    const val REGULATION_MODE_NONE = "none"

    /**
     * Five values, each made of two parts joined by an underscore, with each part recurring across
     * the set; they must be compared whole.
     */
    const val PACPROG_ELECPROG = "pacProg_elecProg"
    const val PACHC_ELECHC = "pacHC_elecHC"
    const val PAC24H_ELECPROG = "pac24h_elecProg"
    const val PAC24H_ELECHC = "pac24h_elecHC"
    const val PAC24H_ELEC24H = "pac24h_elec24h"

    const val TEMPERATURE_IN_KELVIN = "core:TemperatureInKelvin"
    const val TEMPERATURE_IN_CELSIUS = "core:TemperatureInCelcius"
    const val HEATING_AUTO = "heating-auto"

    /**
     * From here to the end, members are ordered by name, which only aids lookup and has no effect
     * on behaviour.
     */
    const val ACCESS_LIMITATION = "accessLimitation"
    const val ACTIVATED = "activated"
    const val ADVANCED = "advanced"
    const val AIR_CONDITIONING = "airConditioning"
    const val ALARM_ON = "alarmOn"
    const val ALLSUPPORTEDVOC = "allSupportedVOC"
    const val ANTIFREEZE = "antifreeze"
    const val ANTIFROST = "antifrost"
    const val ANTI_FROST = "anti-frost"
    const val ARMED_DAY = "armedDay"
    const val ARMED_NIGHT = "armedNight"
    const val ASSA_ABLOY = "ASSA ABLOY"
    const val ATLANTIC_GROUP = "Atlantic Group"
    const val AUTOMATIC = "automatic"
    /**
     * Battery levels share texts with LOW and NORMAL, so "low" alone does not show whether a
     * battery or a speed was meant.
     */
    const val BATTERY_CRITICAL = "critical"
    const val BATTERY_LOW = "low"
    const val BATTERY_NORMAL = "normal"
    const val BFT = "BFT"
    const val BISTABLE = "bistable"
    const val BUILDING_PROTECTION = "buildingProtection"
    const val BY_PASS = "byPass"
    const val CALIBRATED = "calibrated"
    /**
     * Plain lower-case time-unit words.
     */
    const val COMMAND_VALUE_DAY = "day"
    const val COMMAND_VALUE_HOUR = "hour"
    const val COMMAND_VALUE_MONTH = "month"
    /**
     * The value is "core:AbsoluteValue", with no energy unit inside it.
     */
    const val CONSUMPTION_ELECTRICAL_ENERGY_IN_ABSOLUTE = "core:AbsoluteValue"
    const val CONSUMPTION_ELECTRICAL_ENERGY_IN_MWH = "core:ElectricalEnergyInMWh"
    const val CONSUMPTION_ELECTRICAL_ENERGY_IN_WH = "core:ElectricalEnergyInWh"
    const val CONSUMPTION_ELECTRICAL_POWER_IN_W = "core:ElectricalPowerInW"
    const val COOL = "cool"
    const val DAIKIN = "Daikin"
    const val DAIKIN_CLOUD = "DaikinCloud"
    const val DATE = "date"
    const val DEPLOY = "deploy"
    const val DIRTY = "dirty"
    const val DOUBLE_FLOW_CONTROLLED_MECHANICAL_VENTILATION = "doubleFlowControlledMechanicalVentilation"
    const val DOWN = "down"
    const val DRY = "dry"
    const val DURATION = "duration"
    /**
     * The values begin with a digit ("1D", "2D"), so code that expects identifiers to start with a
     * letter must not be used to check them.
     */
    const val ERGONOMICS_1D = "1D"
    const val ERGONOMICS_1D_ADVANCED = "1Dadvanced"
    const val ERGONOMICS_2D = "2D"
    const val EVB_ALTERNATIVE = "EVB Alternative"
    const val EVB_STANDARD = "EVB Standard"
    const val EVB_WP1 = "EVB WP1"
    const val EVB_WP2 = "EVB WP2"
    const val FAN_ONLY = "fanOnly"
    const val FORCED_COOLING = "forced-cooling"
    const val FREEZE_MODE = "freezeMode"
    const val FURTHERNOTICE = "furtherNotice"
    const val GET_GROUP_MUTE = "getGroupMute"
    const val GET_POSITINO_INFO = "getPositionInfo"
    const val GUIDED = "guided"
    const val HOLIDAYS = "holidays"
    const val HOME_SECURE = "homesecure"
    const val IN_ANALYSIS = "inAnalysis"
    const val LEGIONELLA_PROTECTION = "legionellaprotection"
    const val LOCK = "lock"
    const val LOWSPEED = "lowspeed"
    const val MANUAL_MODE = "manualMode"
    /**
     * The literals write "Setpoint" with a lower-case p, as EXTERNAL_SET_POINT does.
     */
    const val MAX_SET_POINT = "maxSetpoint"
    const val MIN_SET_POINT = "minSetpoint"
    const val NOPERSONINSIDE = "noPersonInside"
    const val NOT_CALIBRATED = "notCalibrated"
    /**
     * Contains a space, so "notMoving" does not match; MOVING is "moving".
     */
    const val NOT_MOVING = "not moving"
    const val NO_DEFECT = "noDefect"
    const val OBSTACLE_DETECTION = "obstacleDetection"
    const val OFFLOADING = "offloading"
    const val OPEN_WINDOW = "openWindow"
    const val OVERKIZ = "OVERKIZ"
    const val PARAMETER_VALUE_ECOMODE = "eco"
    const val PARAMETER_VALUE_STANDBY = "standby"
    const val PERMANENT_HEATING = "permanentHeating"
    const val PERSONINSIDE = "personInside"
    const val PICTO_VALUE_ON_OFF_LIGHT = "onOffLight"
    const val PICTO_VALUE_ON_OFF_SWITCH = "onOffSwitch"
    const val POINTS = "points"
    const val RENSON = "Renson"
    /**
     * REPEAT and REPEAT_ONE are distinct, and "repeat" is a prefix of "repeatOne", so a startsWith
     * test would match both.
     */
    const val REPEAT = "repeat"
    const val REPEAT_ONE = "repeatOne"
    /**
     * Upper case, unlike the other playback commands here, which are lower case.
     */
    const val RESUME = "RESUME"
    const val RGB = "rgb"
    const val RINSE_HOLD = "rinseHold"
    const val SECUYOU = "Secuyou"
    const val SHUTTER = "shutter"
    const val SINGLE_FLOW_CONTROLLED_MECHANICAL_VENTILATION = "singleFlowControlledMechanicalVentilation"
    const val SNAPSHOT = "snapshot"
    const val SOS = "sos"
    const val STANDARD_SHUTTER = "standardShutter"
    const val STANDARD_SHUTTER_OPP = "standardShutterOpp"
    const val STEAM_MIXED = "steamMixed"
    const val SWINGING = "swinging"
    const val SWP_OFF = "swp-off"
    const val TEMPERATURE_OR_HUMIDITY_OUT_OF_ANALYSIS_RANGE = "temperatureOrHumidityOutOfAnalysisRange"
    /**
     * These equal COOLING and HEATING ("cooling", "heating"), and MODE_COOL and MODE_HEAT as well.
     */
    const val THERMAL_CONFIGURATION_STATE_COOLING = "cooling"
    const val THERMAL_CONFIGURATION_STATE_HEATING = "heating"
    const val THERMAL_OPERATING_MODE_ANTI_FREEZE = "antifreeze"
    const val THERMAL_OPERATING_MODE_ECO = "eco"
    const val THERMAL_PROTECTION = "thermalProtection"
    const val UNDEPLOY = "undeploy"
    const val UNLOCK = "unlock"
    const val UP = "up"
    const val VENETIAN = "venetian"
    /**
     * Short forms, distinct from VENTILATION_MEDIUM, VENTILATION_HIGH and VENTILATION_LOW.
     */
    const val VENTILATION_HI = "hi"
    const val VENTILATION_LO = "lo"
    const val VENTILATION_MED = "med"
    /**
     * Camel case "veryQuick", while QUICK is "quick".
     */
    const val VERY_QUICK = "veryQuick"
    const val WINDOW_MASTER = "Window Master"
    const val ZEHNDER_GROUP = "Zehnder Group"

}
