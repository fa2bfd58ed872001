/*
 * Reads a temperature sensor's value and unit from its device states and attributes, converts
 * between Kelvin, Celsius and Fahrenheit, and turns temperature commands into device states.
 * getHistoryState picks the state name that every reading goes through, so all the value
 * properties and temperatureMeasureType follow its choice for Nest sensors. The unit comes from
 * the core:MeasuredValueType attribute through the companion's getMeasureTypeFromAttributes, which
 * currentTemperatureCelsius and temperatureMeasureType both use. The deprecated conversion
 * overload reads the user's unit preference and then delegates to the three-argument overload.
 */
package com.drarefen.epos.device.overkiz

import com.drarefen.epos.device.EPOSDevicesStates
import com.drarefen.epos.device.Sensor
import com.drarefen.epos.extension.device.attributeValue
import com.drarefen.epos.extension.device.state
import com.drarefen.epos.extension.device.stateValue
import com.drarefen.epos.extension.device.toSafeFloat
import com.drarefen.epos.extension.list.filterCommands
import com.drarefen.epos.extension.list.getSafe
import com.drarefen.epos.manager.UserPreferencesManager
import com.drarefen.epos.models.Command
import com.drarefen.epos.models.CommandParameter
import com.drarefen.epos.models.DeviceState
import org.json.JSONObject

open class TemperatureSensor(jsonObject: JSONObject) : Sensor(jsonObject) {

    /**
     * Nest thermostat sensors keep their reading in the ambient temperature state and every other
     * sensor in HISTORY_STATE; the value properties below read whichever name this returns.
     */
    override fun getHistoryState(): String =
        if (controllable == "nest:NestThermostatTemperatureSensor") {
            "core:AmbientTemperatureState"
        } else {
            HISTORY_STATE
        }

    /**
     * Passes -Float.MAX_VALUE to toSafeFloat as the fallback, whereas currentTemperatureCelsius
     * passes 0f, so the two can differ when the reading is missing or unparseable.
     */
    val currentTemperature: Float
        get() = getHistoryState().stateValue(this).toSafeFloat(-Float.MAX_VALUE)

    val minSensedValue: Float
        get() = "core:MinSensedValue".attributeValue(this).toSafeFloat()

    val maxSensedValue: Float
        get() = "core:MaxSensedValue".attributeValue(this).toSafeFloat()

    /**
     * The raw reading goes through getTemperatureCelsiusFromStateAndAttributes, e.g. 293.15 with a
     * Kelvin unit attribute gives 20.0.
     */
    val currentTemperatureCelsius: Float
        get() = getTemperatureCelsiusFromStateAndAttributes(
            this,
            getHistoryState().stateValue(this).toSafeFloat(0f)
        )

    /**
     * The unit attribute is consulted only when the reading state exists; without that state the
     * result is UNKNOWN whatever the attribute holds.
     */
    val temperatureMeasureType: EPOSDevicesStates.TemperatureMeasuredType
        get() = getHistoryState().state(this)?.let {
            getMeasureTypeFromAttributes(this)
        } ?: EPOSDevicesStates.TemperatureMeasuredType.UNKNOWN

    @Deprecated(
        message = "Replace with minSensedValue",
        replaceWith = ReplaceWith("minSensedValue"),
        level = DeprecationLevel.WARNING
    )
    val minTemperature: Float
        get() = minSensedValue

    @Deprecated(
        message = "Replace with maxSensedValue",
        replaceWith = ReplaceWith("maxSensedValue"),
        level = DeprecationLevel.WARNING
    )
    val maxTemperature: Float
        get() = maxSensedValue

    @Deprecated(
        message = "Replace with getTemperatureInPreferredUnit(temperature, sourceType, preferredType)",
        level = DeprecationLevel.WARNING,
        replaceWith = ReplaceWith(
            "getTemperatureInPreferredUnit(temperature, sourceType, preferredType)",
            "com.drarefen.epos.device.EPOSDevicesStates.TemperatureMeasuredType"
        )
    )
    fun getTemperatureInPreferredUnit(temperature: Float): Float {
        val sourceTemperatureType = temperatureMeasureType
        // Looks up the preference stored under this device's deviceUrl and
        // USER_PREFERENCE_DEVICE_UNIT; a missing preference or value becomes an empty string.
        val preferredType = UserPreferencesManager.getInstance()
            .getUserPreference(deviceUrl, USER_PREFERENCE_DEVICE_UNIT)
            ?.value
            .orEmpty()
            .let {
                // Only an exact "F" selects Fahrenheit; "C", an empty value or any other text
                // gives Celsius.
                when {
                    it == USER_PREFERENCE_FAHRENHEIT -> EPOSDevicesStates.TemperatureMeasuredType.FAHRENHEIT
                    it == USER_PREFERENCE_CELCIUS -> EPOSDevicesStates.TemperatureMeasuredType.CELSIUS
                    else -> EPOSDevicesStates.TemperatureMeasuredType.CELSIUS
                }
            }
        return this.getTemperatureInPreferredUnit(
            temperature,
            sourceTemperatureType,
            preferredType
        )
    }

    fun getTemperatureInPreferredUnit(
        temperature: Float,
        sourceType: EPOSDevicesStates.TemperatureMeasuredType,
        preferredType: EPOSDevicesStates.TemperatureMeasuredType
    ): Float {
        var temp = temperature
        // Equal units return the input untouched; otherwise only the pairs handled below change
        // temp, and any other pair comes back as given.
        if (preferredType != sourceType) {
            when (preferredType) {
                EPOSDevicesStates.TemperatureMeasuredType.CELSIUS -> {
                    when (sourceType) {
                        EPOSDevicesStates.TemperatureMeasuredType.KELVIN -> {
                            // Kelvin to Celsius, e.g. 293.15 - 273.15 = 20.0.
                            temp -= KELVIN_OFFSET
                        }
                        else -> {}
                    }
                }
                EPOSDevicesStates.TemperatureMeasuredType.FAHRENHEIT -> {
                    when (sourceType) {
                        EPOSDevicesStates.TemperatureMeasuredType.CELSIUS -> {
                            // Celsius to Fahrenheit, e.g. 20 * 9 / 5 + 32 = 68.0.
                            temp = (temp * 9 / 5) + 32
                        }
                        EPOSDevicesStates.TemperatureMeasuredType.KELVIN -> {
                            // Kelvin to Fahrenheit; the Double constant makes the expression a
                            // Double, hence toFloat, e.g. 300 * 9 / 5 - 459.67 = 80.33.
                            temp = ((temp * 9 / 5) - 459.67).toFloat()
                        }
                        else -> {}
                    }
                }
                // A Kelvin or UNKNOWN target leaves the value as given.
                EPOSDevicesStates.TemperatureMeasuredType.UNKNOWN,
                EPOSDevicesStates.TemperatureMeasuredType.KELVIN -> {
                }
            }
        }
        return temp
    }

    companion object {
        const val HISTORY_STATE = "core:TemperatureState"
        const val KELVIN_OFFSET = 273.15f
        const val USER_PREFERENCE_DEVICE_UNIT = "-unit-temperature"
        const val USER_PREFERENCE_CELCIUS = "C"
        const val USER_PREFERENCE_FAHRENHEIT = "F"

        fun getTemperatureCelsiusFromStateAndAttributes(
            device: TemperatureSensor,
            temperatureValue: Float?
        ): Float {
            // A null reading counts as 0f, so with a Kelvin unit attribute the result is -273.15.
            val value = temperatureValue ?: 0f
            return when (getMeasureTypeFromAttributes(device)) {
                EPOSDevicesStates.TemperatureMeasuredType.KELVIN -> {
                    value - KELVIN_OFFSET
                }
                EPOSDevicesStates.TemperatureMeasuredType.CELSIUS,
                EPOSDevicesStates.TemperatureMeasuredType.FAHRENHEIT,
                EPOSDevicesStates.TemperatureMeasuredType.UNKNOWN -> value
            }
        }

        /**
         * Reads the core:MeasuredValueType attribute afresh on each call, so nothing is cached
         * between readings.
         */
        fun getMeasureTypeFromAttributes(device: TemperatureSensor): EPOSDevicesStates.TemperatureMeasuredType {
            val measureTypeAttributeValue = "core:MeasuredValueType".attributeValue(device)
            return EPOSDevicesStates.TemperatureMeasuredType.fromString(measureTypeAttributeValue)
        }
    }

    override fun getStateFromCommandList(commandList: List<Command>?): List<DeviceState> {
        // A null or empty list returns an empty list before filterCommands runs.
        if (commandList.isNullOrEmpty()) return emptyList()

        return commandList.filterCommands { commandName, parameters ->
            when (commandName) {
                // Both temperature commands become a FLOAT state named after the command, holding
                // the first parameter's value or an empty string when there is none; other command
                // names contribute nothing.
                HISTORY_STATE -> arrayOf(
                    DeviceState(
                        HISTORY_STATE,
                        CommandParameter.Type.FLOAT,
                        parameters?.getSafe(0)?.value ?: ""
                    )
                )

                "core:AmbientTemperatureState" -> arrayOf(
                    DeviceState(
                        "core:AmbientTemperatureState",
                        CommandParameter.Type.FLOAT,
                        parameters?.getSafe(0)?.value ?: ""
                    )
                )

                else -> emptyArray()
            }
        }
    }
}
