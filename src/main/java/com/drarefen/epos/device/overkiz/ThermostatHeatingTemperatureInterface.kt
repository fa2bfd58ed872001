/*
 * Models a room thermostat whose readings come from named device states and whose changes go out
 * as commands. Companion builders turn a heating mode, derogation type, temperature, duration or a
 * Settings bundle into Command objects. The apply methods hand those commands to applyWithCommand
 * with a label and return its string result. Getters read current states, and the FromAction
 * methods read the same state names through an Action, falling back to a default temperature or an
 * UNKNOWN constant. getStateFromCommandList maps commands back into the states they set, so it
 * must parse the setDerogation parameter layout built here.
 */
package com.drarefen.epos.device.overkiz

import com.drarefen.epos.device.Device
import com.drarefen.epos.device.DeviceCommandUtils
import com.drarefen.epos.device.EPConstant
import com.drarefen.epos.device.EPOSDevicesStates
import com.drarefen.epos.device.EPOSDevicesStates.ActivationState
import com.drarefen.epos.device.EPOSDevicesStates.DerogatedType
import com.drarefen.epos.device.EPOSDevicesStates.EnabledState
import com.drarefen.epos.device.EPOSDevicesStates.ThermostatHeatingMode
import com.drarefen.epos.extension.device.state
import com.drarefen.epos.extension.device.stateFrom
import com.drarefen.epos.extension.device.stateValue
import com.drarefen.epos.extension.device.stateValueFrom
import com.drarefen.epos.extension.device.toInt
import com.drarefen.epos.extension.list.filterCommands
import com.drarefen.epos.models.Action
import com.drarefen.epos.models.Command
import com.drarefen.epos.models.CommandParameter
import com.drarefen.epos.models.DeviceState

import java.util.Calendar
import java.util.Date

import kotlin.jvm.JvmStatic
import kotlin.reflect.full.companionObjectInstance

import org.json.JSONException
import org.json.JSONObject

/**
 * Declares no backing fields of its own, so every property below repeats its state lookup on each
 * read.
 */
class ThermostatHeatingTemperatureInterface(json: JSONObject) : Device(json) {

    companion object {

        /**
         * Builds a two-parameter setDerogation command. MANUAL sends the temperature as a FLOAT,
         * so 19.5f becomes "19.5". Every other mode sends its toString as a STRING and ignores
         * targetTemperature. The second parameter is always the derogation type's command string.
         */
        fun getCommandForSetDerogation(heatingMode: ThermostatHeatingMode,
                                       derogatedType: DerogatedType,
                                       targetTemperature: Float): Command {
            return Command("setDerogation").apply {
                val (value, type) = when(heatingMode) {
                    ThermostatHeatingMode.MANUAL ->
                        (targetTemperature).toString() to CommandParameter.Type.FLOAT
                    else -> heatingMode.toString() to CommandParameter.Type.STRING
                }
                addParameter(CommandParameter(value, type))
                addParameter(CommandParameter(derogatedType.toCommandString(), CommandParameter.Type.STRING))
            }
        }

        /**
         * Sends the same first parameter as the overload above. For DerogatedType.DATE the second
         * parameter is the duration as an INTEGER in place of the type string, so 3600 becomes
         * "3600". Other types ignore timeInSeconds.
         */
        fun getCommandForSetDerogation(heatingMode: ThermostatHeatingMode,
                                       derogatedType: DerogatedType,
                                       targetTemperature: Float,
                                       timeInSeconds: Int): Command {
            return Command("setDerogation").apply {
                val (value, type) = when(heatingMode) {
                    ThermostatHeatingMode.MANUAL ->
                        (targetTemperature).toString() to CommandParameter.Type.FLOAT
                    else -> heatingMode.toString() to CommandParameter.Type.STRING
                }
                addParameter(CommandParameter(value, type))
                addParameter(when(derogatedType) {
                    DerogatedType.DATE -> CommandParameter((timeInSeconds).toString(), CommandParameter.Type.INTEGER)
                    else -> CommandParameter(derogatedType.toCommandString(), CommandParameter.Type.STRING)
                })
            }
        }

        /**
         * Puts only the non-null Settings fields into one JSON object, sent as a single BLOB
         * string parameter, so unset fields are left out rather than sent as null.
         */
        @Throws(JSONException::class)
        fun getCommandForThermostatSettings(settings: Settings): Command {
            return Command("setThermostatSettings").apply {
                addParameter(CommandParameter(JSONObject().apply {
                    settings.minSetpoint?.let { put("minSetpoint", it) }
                    settings.maxSetpoint?.let { put("maxSetpoint", it) }
                    settings.temperatureOffset?.let { put("temperatureOffset", it) }
                    settings.hysteresis?.let { put("hysteresis", it) }
                    settings.openWindow?.let { put("openWindow", it) }
                    settings.lockKey?.let { put("lockKey", it) }
                    settings.summerProtection?.let { put("summerProtection", it) }
                    settings.permanentDisplay?.let { put("permanentDisplay", it) }
                    settings.thermalConfiguration?.let { put("thermalConfiguration", it.value) }
                    settings.heatingAnticipation?.let { put("heatingAnticipation", it) }
                    settings.activeTimeProgram
                            ?.let {
                                // NONE is sent as the text "none", while STATE_1 and STATE_2 are
                                // sent as the numbers 1 and 2, since toIntOrNull parses their
                                // values.
                                when(it) {
                                    ActiveTimeProgramState.NONE -> put("activeTimeProgram", it.value)
                                    ActiveTimeProgramState.STATE_1,
                                    ActiveTimeProgramState.STATE_2 -> put("activeTimeProgram", it.value.toIntOrNull())
                                }
                            }
                }.toString(), CommandParameter.Type.BLOB))
            }
        }

    }

    /**
     * Parses the battery state as a float and then truncates it, so "87.9" gives 87.
     */
    val currentBatteryLevel: Int
            get() = "core:BatteryLevelState".stateValue(this, EPConstant.FLOAT)
                    .toFloat()
                    .toInt()

    val currentHeatingModeState : ThermostatHeatingMode
        get() = "io:CurrentHeatingModeState".stateValue(this)
                .let { enumFromState(it, ThermostatHeatingMode.UNKNOWN) }

    val currentDerogationType: DerogatedType
        get() = "io:DerogationTypeState".stateValue(this)
                .let { DerogatedType.fromString(it) }

    val currentDerogationHeatingMode: ThermostatHeatingMode
        get() = "io:DerogationHeatingModeState".stateValue(this)
                .let { ThermostatHeatingMode.fromString(it) }

    /**
     * Takes the leading number of the state value, and uses the default temperature constant when
     * the state is missing or does not parse.
     */
    val derogatedTargetTemperatureState: Float
        get() = "core:DerogatedTargetTemperatureState".state(this)
                ?.getTargetTemperatureForState() ?: EPConstant.TEMPERATURE.value

    /**
     * Gets the exit command from the shared DeviceCommandUtils and returns whatever
     * applyWithCommand returns for it.
     */
    fun applyExitDerogation(label: String?): String {
        val command = DeviceCommandUtils.getCommandForExitDerogation()
        return applyWithCommand(command, label)
    }

    @Throws(JSONException::class)
    fun applySetThermostatSettings(settings: Settings, actionLabel: String?): String {
        val command = getCommandForThermostatSettings(settings)
        return applyWithCommand(command, actionLabel)
    }

    fun applySetDerogation(heatingMode: ThermostatHeatingMode,
                           derogatedType: DerogatedType,
                           targetTemperature: Float,
                           label: String?): String {
        return applyWithCommand(getCommandForSetDerogation(heatingMode, derogatedType, targetTemperature), label)
    }

    /**
     * Takes timeInSeconds before targetTemperature, the reverse of the companion builder's order,
     * so arguments are swapped when passed on.
     */
    fun applySetDerogation(heatingMode: ThermostatHeatingMode,
                           derogatedType: DerogatedType,
                           timeInSeconds: Int,
                           targetTemperature: Float,
                           label: String?): String {
        return applyWithCommand(getCommandForSetDerogation(heatingMode, derogatedType, targetTemperature, timeInSeconds), label)
    }

    /**
     * An empty or non-numeric state yields null. Any other value is read as epoch milliseconds, as
     * Date(Long) expects.
     */
    val derogationEndDateTimeState: Date?
        get() = "core:DerogationEndDateTimeState".stateValue(this)
                .takeIf { it.isNotEmpty() }
                ?.toLongOrNull()
                ?.let { Date(it) }

    /**
     * Passes EPConstant.TEMPERATURE as the fallback kind to stateValue, as the other temperature
     * getters below do.
     */
    val currentTargetRoomTemperature: Float
        get() = "core:TargetRoomTemperatureState".stateValue(this, EPConstant.TEMPERATURE).toFloat()

    val currentMinSetPoint: Float
        get() = "core:MinSetpointState".stateValue(this, EPConstant.TEMPERATURE).toFloat()

    val currentMaxSetPoint: Float
        get() = "core:MaxSetpointState".stateValue(this, EPConstant.TEMPERATURE).toFloat()

    val currentTargetTemperatureHysteresis: Float
        get() = "core:TargetTemperatureHysteresisState".stateValue(this, EPConstant.TEMPERATURE).toFloat()

    val currentOpenWindowDetectionActivation: ActivationState
        get() = "core:OpenWindowDetectionActivationState".stateValue(this)
                .let { enumFromState(it, ActivationState.UNKNOWN) }

    val currentLockKeyActivation: EnabledState
        get() = "io:LockKeyActivationState".stateValue(this)
                .let { enumFromState(it, EnabledState.UNKNOWN) }

    val currentPermanentDisplay: EnabledState
        get() = "core:PermanentDisplayState".stateValue(this)
                .let { enumFromState(it, EnabledState.UNKNOWN) }

    /**
     * Despite its name, this reads the heating anticipation state.
     */
    val currentHeatingActivation: EnabledState
        get() = "core:HeatingAnticipationState".stateValue(this)
                .let { enumFromState(it, EnabledState.UNKNOWN) }

    /**
     * Uses the first associated TemperatureSensor; without one, the default temperature constant
     * is returned.
     */
    val currentTemperature: Float
        get() = associatedDevice.find { it is TemperatureSensor }
                ?.let { it as? TemperatureSensor }
                ?.currentTemperatureCelsius
                ?: EPConstant.TEMPERATURE.value

    /**
     * With an end date, the derogation counts only while now is before it: an end of 10:00 checked
     * at 09:59 gives true. Without an end date, it is true only for a FURTHER_NOTICE derogation
     * type.
     */
    val isDerogation: Boolean
        get() = derogationEndDateTimeState?.let { Calendar.getInstance().timeInMillis < it.time } ?: (currentDerogationType == DerogatedType.FURTHER_NOTICE)

    val currentThermalConfiguration: ThermalConfiguration
        get() = "core:ThermalConfigurationState".stateValue(this)
                .let { enumFromState(it, ThermalConfiguration.UNKNOWN) }

    /**
     * Unlike currentDerogationType, which calls DerogatedType.fromString directly, this resolves
     * through enumFromState with UNKNOWN as the default.
     */
    fun getDerogationTypeStateFromAction(action: Action?): DerogatedType {
        return "io:DerogationTypeState".stateValueFrom(this, action)
                .let { enumFromState(it, DerogatedType.UNKNOWN) }
    }

    fun getDerogationHeatingModeStateFromAction(action: Action?): ThermostatHeatingMode {
        return "io:DerogationHeatingModeState".stateValueFrom(this, action)
                .let { enumFromState(it, ThermostatHeatingMode.UNKNOWN) }
    }

    /**
     * Compares exactly with "active", the same text getStateFromCommandList writes for
     * setDerogation and its opposite of "inactive" for exitDerogation.
     */
    fun isDerogationActivationStateActive(action: Action?): Boolean {
        return "core:DerogationActivationState".stateValueFrom(this, action) == "active"
    }

    fun getDerogateTargetTemperatureStateFromAction(action: Action?): Float {
        return "core:DerogatedTargetTemperatureState".stateFrom(this, action)
                ?.getTargetTemperatureForState() ?: EPConstant.TEMPERATURE.value

    }

    /**
     * Treats the end-date state as a number of seconds added to derogationStartDateTime in
     * milliseconds. For example, a start of 1000000 ms plus 60 seconds gives 1060000 ms. Any
     * RuntimeException during the conversion is printed and yields null.
     */
    fun getDerogationEndDateTimeStateFromAction(action: Action?, derogationStartDateTime: Long): Date? {
        return "core:DerogationEndDateTimeState".stateFrom(this, action)
                .let {
                    return@let try {
                        val seconds = it.toInt()
                        with(Calendar.getInstance()) {
                            timeInMillis = derogationStartDateTime
                            add(Calendar.SECOND, seconds)
                            time
                        }
                    } catch (exception: RuntimeException) {
                        exception.printStackTrace()
                        null
                    }
                }
    }

    /**
     * A null action gives UNKNOWN at once. Otherwise the operating mode state wins, and the
     * derogation heating mode is read only when that state is absent.
     */
    fun getHeatingModeStateFromAction(action: Action?): ThermostatHeatingMode {
        action ?: return ThermostatHeatingMode.UNKNOWN
        return ("core:OperatingModeState".stateFrom(this, action)
                ?: "io:DerogationHeatingModeState".stateFrom(this, action))
                ?.value
                ?.let { ThermostatHeatingMode.fromString(it) }
                ?: ThermostatHeatingMode.UNKNOWN
    }

    /**
     * UNKNOWN goes straight to the default. Every other mode reads its own target state name, and
     * a missing state also gives the default temperature.
     */
    fun getTargetTemperatureForMode(mode: ThermostatHeatingMode): Float {
        return when(mode) {
            ThermostatHeatingMode.UNKNOWN -> EPConstant.TEMPERATURE.value
            else -> mode.getTargetTemperatureStateNameForMode().state(this)
                    ?.getTargetTemperatureForState() ?: EPConstant.TEMPERATURE.value
        }
    }

    /**
     * Unlike getTargetTemperatureForMode, UNKNOWN is not handled first here, so its empty state
     * name is passed on to stateFrom.
     */
    fun getTargetTemperatureFromAction(mode: ThermostatHeatingMode, action: Action?): Float {
        return mode.getTargetTemperatureStateNameForMode().stateFrom(this, action)
                ?.getTargetTemperatureForState() ?: EPConstant.TEMPERATURE.value
    }

    /**
     * Splits on a single space and parses the first token, so "20.5 x" gives 20.5. A null or
     * unparsable value gives the default temperature.
     */
    private fun DeviceState.getTargetTemperatureForState(): Float =
            value?.split(" ")?.getOrNull(0)?.toFloatOrNull() ?: EPConstant.TEMPERATURE.value

    /**
     * Maps each mode to the state that holds its target temperature. SUDDEN_DROP and UNKNOWN have
     * no such state and get an empty name.
     */
    private fun ThermostatHeatingMode.getTargetTemperatureStateNameForMode(): String =
            when (this) {
                ThermostatHeatingMode.GEOFENCING -> "io:GeofencingModeTargetTemperatureState"
                ThermostatHeatingMode.ECO -> "core:EcoTargetTemperatureState"
                ThermostatHeatingMode.COMFORT -> "core:ComfortRoomTemperatureState"
                ThermostatHeatingMode.AWAY -> "io:AwayModeTargetTemperatureState"
                ThermostatHeatingMode.FROST_PROTECTION -> "core:FrostProtectionRoomTemperatureState"
                ThermostatHeatingMode.MANUAL -> "io:ManualModeTargetTemperatureState"
                ThermostatHeatingMode.SUDDEN_DROP,
                ThermostatHeatingMode.UNKNOWN -> ""
            }

    // Resolves a state value through the enum's companion getter, falling back to a case-sensitive match on its constants
    private inline fun <reified T : Enum<T>> enumFromState(value: String, default: T): T {
        // Tries the enum's companion first when it implements IGetter, as ThermalConfiguration
        // does. A null or wrongly typed result falls through to the constant match and then to the
        // default. Because ThermalConfiguration's getter always returns a constant, the constant
        // match is never reached for that type.
        val getter = T::class.companionObjectInstance as? EPOSDevicesStates.IGetter<*>
        return getter?.fromString(value) as? T
                ?: T::class.java.enumConstants?.firstOrNull { it.toString().equals(value, false) }
                ?: default
    }

    /**
     * Maps each known command name to the states it sets, and unknown names give no states.
     * setTargetTemperature without a parameter records the default temperature as text.
     */
    override fun getStateFromCommandList(commandList: List<Command>?): List<DeviceState> {
        return commandList.filterCommands { name, parameterList ->
            when (name) {
                "setTargetTemperature" -> arrayOf(
                        DeviceState("core:TargetRoomTemperatureState",
                                CommandParameter.Type.FLOAT,
                                (parameterList?.getOrNull(0)?.value ?: EPConstant.TEMPERATURE.value).toString())
                )
                "setHVACMode" -> arrayOf(
                    DeviceState("knx:HVACModeState", CommandParameter.Type.STRING, parameterList?.getOrNull(0)?.value.orEmpty())
                )
                "setDerogation" -> {
                    // A first parameter that parses as a float is treated as a manual derogation.
                    // It writes mode MANUAL, the derogated temperature and the manual mode's
                    // target state, so "19.5" yields three states. A non-numeric first value, such
                    // as a mode string, is stored unchanged as the derogation heating mode,
                    // keeping its own type.
                    mutableListOf<DeviceState>().apply {
                        val parameterTargetOrHeatingMode = parameterList?.getOrNull(0)
                        val parameterTargetTemperature = parameterList?.getOrNull(0)
                        val targetTemperature = parameterTargetTemperature?.value?.toFloatOrNull()
                        if (parameterTargetTemperature != null && parameterTargetOrHeatingMode?.value != null && targetTemperature != null) {
                            add(DeviceState("io:DerogationHeatingModeState", CommandParameter.Type.STRING, ThermostatHeatingMode.MANUAL.toString()))
                            add(DeviceState("core:DerogatedTargetTemperatureState", CommandParameter.Type.FLOAT, targetTemperature.toString()))
                            add(DeviceState(ThermostatHeatingMode.MANUAL.getTargetTemperatureStateNameForMode(), CommandParameter.Type.INTEGER, parameterTargetTemperature.value ?: ""))
                        } else {
                            add(DeviceState("io:DerogationHeatingModeState", parameterTargetOrHeatingMode?.type ?: CommandParameter.Type.STRING, parameterTargetOrHeatingMode?.value ?: ""))
                        }
                        // A numeric second parameter, as the DATE overload sends, is also recorded
                        // as the end-date state, so "3600" becomes "3600.0". The second parameter
                        // is then always stored as the derogation type state as well.
                        parameterList?.getOrNull(1)?.value?.toFloatOrNull()?.let {
                            add(DeviceState("core:DerogationEndDateTimeState",
                                    parameterList?.getOrNull(1)?.type ?: CommandParameter.Type.FLOAT,
                                    it.toString())
                            )
                        }
                        parameterList?.getOrNull(1)?.let {
                            add(DeviceState("io:DerogationTypeState", it.type, it.value))
                        }
                        // Always marks the derogation as active, which is what
                        // isDerogationActivationStateActive checks.
                        add(DeviceState("core:DerogationActivationState", CommandParameter.Type.STRING, "active"))
                    }.toTypedArray()
                }
                "exitDerogation" -> arrayOf(DeviceState("core:DerogationActivationState", CommandParameter.Type.STRING, "inactive"))
                else -> arrayOf()
            }
        }
    }

    /**
     * Every field defaults to null, and a null field is left out of the setThermostatSettings
     * JSON.
     */
    data class Settings(val minSetpoint: Float? = null,
                        val maxSetpoint: Float? = null,
                        val temperatureOffset: Float? = null,
                        val hysteresis: Float? = null,
                        val thermalConfiguration: ThermalConfiguration? = null,
                        val openWindow: Boolean? = null,
                        val lockKey: Boolean? = null,
                        val summerProtection: Boolean? = null,
                        val permanentDisplay: Boolean? = null,
                        val heatingAnticipation: Boolean? = null,
                        val activeTimeProgram: ActiveTimeProgramState? = null)

    /**
     * value is what the settings command sends: a string for NONE and a number for the other two.
     */
    enum class ActiveTimeProgramState(val value: String) {
        NONE("none"),
        STATE_1("1"),
        STATE_2("2")
    }

    /**
     * toString returns value, so matching in fromString and enumFromState compares against
     * "cooling" or "heating" rather than the constant names.
     */
    enum class ThermalConfiguration(val value: String) {
        COOLING("cooling"),
        HEATING("heating"),
        UNKNOWN("");

        override fun toString(): String =
            value

        companion object : EPOSDevicesStates.IGetter<ThermalConfiguration> {
            @JvmStatic
            override fun fromString(value: String?): ThermalConfiguration {
                // Matching ignores case, so "HEATING" gives HEATING, and anything unmatched,
                // including null, gives UNKNOWN.
                return entries.firstOrNull { value.equals(it.toString(), true) } ?: UNKNOWN
            }
        }
    }

}
