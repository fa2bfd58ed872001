/*
 * Reads an air quality sensor's reported states and turns each one into an enum value. Battery and
 * hygrothermal comfort go straight to their EPOSDevicesStates parsers. The three air quality
 * readings share one pattern: read the raw string with stateValue, try the enum's companion
 * IGetter.fromString, and if that gives nothing of the right type, take the constant whose
 * toString matches exactly, otherwise UNKNOWN. The sensor derives no states from commands.
 */
package com.drarefen.epos.device.overkiz

import com.drarefen.epos.device.EPOSDevicesStates
import com.drarefen.epos.device.Sensor
import com.drarefen.epos.extension.device.stateValue
import com.drarefen.epos.models.Command
import com.drarefen.epos.models.DeviceState
import kotlin.reflect.full.companionObjectInstance
import org.json.JSONObject

class AirQualitySensor(json: JSONObject) : Sensor(json) {
    fun getBatteryState(): EPOSDevicesStates.BatteryState {
        return EPOSDevicesStates.BatteryState.fromString(getValueForDeviceStateName("core:BatteryState"))
    }

    fun getCurrentAirQuality(): EPOSDevicesStates.AirQualityState {
        var result = EPOSDevicesStates.AirQualityState.UNKNOWN
        val state = "core:AirQualityState".stateValue(this)
        // Resolve through the companion getter first, then fall back to an exact match on the enum values
        val getter = EPOSDevicesStates.AirQualityState::class.companionObjectInstance as? EPOSDevicesStates.IGetter<*>
        val tmpValue = getter?.fromString(state)
        if (tmpValue != null && tmpValue is EPOSDevicesStates.AirQualityState) {
            result = tmpValue
        } else {
            // Unlike the companion lookups, this match is case-sensitive. A raw value that differs
            // from a constant's toString only in case is not found here, and result stays UNKNOWN.
            EPOSDevicesStates.AirQualityState::class.java.enumConstants?.find {
                it.toString().equals(state, ignoreCase = false)
            }?.let {
                result = it
            }
        }
        return result
    }

    /**
     * Example: a raw value of "MouldIndicator" resolves to MOULD_INDICATOR through the
     * case-insensitive companion lookup, while null or an unlisted value gives UNKNOWN.
     */
    fun getCurrentAirQualityReason(): AirQualityReasonState {
        var result = AirQualityReasonState.UNKNOWN
        val state = "core:AirQualityReasonState".stateValue(this)
        val getter = AirQualityReasonState::class.companionObjectInstance as? EPOSDevicesStates.IGetter<*>
        val tmpValue = getter?.fromString(state)
        if (tmpValue != null && tmpValue is AirQualityReasonState) {
            result = tmpValue
        } else {
            AirQualityReasonState::class.java.enumConstants?.find {
                it.toString().equals(state, ignoreCase = false)
            }?.let {
                result = it
            }
        }
        return result
    }

    /**
     * Same resolution for the overall rating: raw "GOOD" gives GOOD, "error" gives ERROR, and
     * anything unlisted gives UNKNOWN.
     */
    fun getCurrentGlobalAirQuality(): GlobalAirQualityState {
        var result = GlobalAirQualityState.UNKNOWN
        val state = "core:GlobalAirQualityState".stateValue(this)
        val getter = GlobalAirQualityState::class.companionObjectInstance as? EPOSDevicesStates.IGetter<*>
        val tmpValue = getter?.fromString(state)
        if (tmpValue != null && tmpValue is GlobalAirQualityState) {
            result = tmpValue
        } else {
            GlobalAirQualityState::class.java.enumConstants?.find {
                it.toString().equals(state, ignoreCase = false)
            }?.let {
                result = it
            }
        }
        return result
    }

    fun getCurrentHygrothermalComfortState(): EPOSDevicesStates.HygrothermalComfortState {
        return EPOSDevicesStates.HygrothermalComfortState.fromString(getValueForDeviceStateName("enocean:HygrothermalComfortState"))
    }

    /**
     * Returns an empty list for any input, so no command sent to this sensor yields a predicted
     * state.
     */
    override fun getStateFromCommandList(commandList: List<Command>?): List<DeviceState> {
        return listOf()
    }

    /**
     * Names the state used for this device's history, which is the same state getCurrentAirQuality
     * reads.
     */
    override fun getHistoryState(): String {
        return "core:AirQualityState"
    }

    /**
     * Each constant carries the raw string the device reports, and toString returns that string.
     * Both the companion lookup and the exact-match fallback in the getters compare against it.
     */
    enum class AirQualityReasonState(private val value: String) {
        DRYNESS_INDICATOR("drynessIndicator"),
        MOULD_INDICATOR("mouldIndicator"),
        DUST_MITES_INDICATOR("dustMitesIndicator"),
        ALL("all"),
        UNKNOWN(""); // default when null or not implemented

        companion object : EPOSDevicesStates.IGetter<AirQualityReasonState> {
            @JvmStatic
            override fun fromString(value: String?): AirQualityReasonState {
                // value?.equals(...) == true makes a null input match nothing, so null falls
                // through to UNKNOWN. An empty string matches UNKNOWN's own empty value.
                return values().firstOrNull { value?.equals(it.toString(), ignoreCase = true) == true } ?: UNKNOWN
            }
        }

        override fun toString(): String {
            return value
        }
    }

    enum class GlobalAirQualityState(private val value: String) {
        EXCELLENT("excellent"),
        GOOD("good"),
        FAIR("fair"),
        POOR("poor"),
        BAD("bad"),
        ERROR("error"),
        UNKNOWN(""); // default when null or not implemented

        companion object : EPOSDevicesStates.IGetter<GlobalAirQualityState> {
            @JvmStatic
            override fun fromString(value: String?): GlobalAirQualityState {
                return values().firstOrNull { value?.equals(it.toString(), ignoreCase = true) == true } ?: UNKNOWN
            }
        }

        override fun toString(): String {
            return value
        }
    }
}
