/*
 * Reads a pool device's temperature and time-program states from its JSON and sends setpoint and
 * time-program commands. Each temperature getter looks up a named state and parses the first
 * space-separated token of its value as a float, falling back to 0. The setters build a command
 * through DeviceCommandUtils and pass it to applyWithCommand with force off, returning its string
 * result. getStateFromCommandList works the other way, turning a setComfortTemperature command
 * into the ComfortRoomTemperatureState it is expected to produce.
 */
package com.drarefen.epos.device.overkiz

import com.drarefen.epos.device.Device
import com.drarefen.epos.device.DeviceCommandUtils
import com.drarefen.epos.extension.device.state
import com.drarefen.epos.extension.device.stateFrom
import com.drarefen.epos.extension.device.stateValue
import com.drarefen.epos.extension.list.filterCommands
import com.drarefen.epos.models.Action
import com.drarefen.epos.models.Command
import com.drarefen.epos.models.CommandParameter
import com.drarefen.epos.models.DeviceState
import org.json.JSONException
import org.json.JSONObject

/**
 * De Dietrich swimming pool
 */
open class DeDietrichSwimmingPool(json: JSONObject) : Device(json) {

    /**
     * Get comfort room temperature
     */
    val comfortRoomTemperature: Float
        get() = getTemperatureFromState("core:ComfortRoomTemperatureState".state(this))

    /**
     * Get active time program state
     */
    val activeTimeProgramState: String?
        get() = "core:ActiveTimeProgramState".stateValue(this)

    /**
     * Get temperature state
     */
    val temperatureState: Float
        get() = getTemperatureFromState("core:TemperatureState".state(this))

    /**
     * Get reduced temperature
     */
    val reducedTemperature: Float
        get() = getTemperatureFromState("core:ReducedTemperatureState".state(this))

    /**
     * Get time program
     *
     * @return the time program, or null if missing or not valid JSON
     */
    val timeProgram: JSONObject?
        get() {
            // A missing state returns null before parsing, and a value that is not a JSON object
            // is caught below and also gives null.
            val state = "core:TimeProgramState".state(this) ?: return null
            return try {
                JSONObject(state.value)
            } catch (e: JSONException) {
                e.printStackTrace()
                null
            }

        }

    /**
     * Retourne la temperature du state d'une action
     * @param action Action
     * @return Temperature
     */
    fun getComfortRoomTemperatureFromAction(action: Action?): Float {
        // Reads the state carried by the given action instead of the device's current states, then
        // parses it the same way as the getters.
        return getTemperatureFromState(
            "core:ComfortRoomTemperatureState".stateFrom(
                this, action
            )
        )
    }

    /**
     * Only forwards to applySetComfortTemperature, which the deprecation warning points callers
     * to.
     */
    @Deprecated(
        message = "Use applySetComfortTemperature",
        replaceWith = ReplaceWith("applySetComfortTemperature(temperature, label)"),
        DeprecationLevel.WARNING
    )
    fun setComfortTemperature(temperature: Float, label: String?): String {
        return applySetComfortTemperature(temperature, label)
    }

    /**
     * Change comfort temperature
     * @param temperature temperature in degrees
     */
    fun applySetComfortTemperature(temperature: Float, label: String?): String {
        val command = DeviceCommandUtils.getCommandForComfortTemperature(temperature)
        // Force is always false here, as in the other two setters.
        return this.applyWithCommand(command, label, false)
    }

    @Deprecated(
        message = "Use applySetReducedTemperature",
        replaceWith = ReplaceWith("applySetReducedTemperature(temperature, label)"),
        DeprecationLevel.WARNING
    )
    fun setReducedTemperature(temperature: Float, label: String?): String {
        return applySetReducedTemperature(temperature, label)
    }

    /**
     * Change reduced temperature
     * @param temperature temperature in degrees
     */
    fun applySetReducedTemperature(temperature: Float, label: String?): String {
        val command = DeviceCommandUtils.getCommandForReducedTemperature(temperature)
        return this.applyWithCommand(command, label, false)
    }

    /**
     * Apply time program
     * @param prog time program
     */
    fun applySetActiveTimeProgram(prog: String, label: String?): String {
        val command = DeviceCommandUtils.getCommandForActiveTimeProgram(prog)
        return this.applyWithCommand(command, label, false)
    }

    /**
     * Retourne la temperature de la consigne
     * @param foundState DeviceState
     * @return temperature
     */
    private fun getTemperatureFromState(foundState: DeviceState?): Float {
        // Starting at 0 means a null state, an empty value or a non-numeric first token all return
        // 0.
        var degres = 0f
        try {
            // Example: "21.5 °C" splits into ["21.5", "°C"] and gives 21.5. An empty value leaves
            // an empty array after dropLastWhile, so get(0) throws, the exception is caught and 0
            // is returned.
            val expResulte = foundState?.value?.split(" ".toRegex())?.dropLastWhile { it.isEmpty() }
                ?.toTypedArray()
            // A null array, from a null state or value, falls back to "0".
            degres = (expResulte?.get(0) ?: "0").toFloat()
        } catch (ignore: Exception) {
        }
        return degres
    }

    /**
     * Only setComfortTemperature produces a state. Example: a parameter of 22 becomes
     * ComfortRoomTemperatureState "22".
     */
    override fun getStateFromCommandList(commandList: List<Command>?): List<DeviceState> {
        return commandList.filterCommands { commandName, params ->
            if (commandName == "setComfortTemperature") {
                // With no first parameter, the type defaults to FLOAT and the value to "0".
                val type: CommandParameter.Type = params?.getOrNull(0)?.type ?: CommandParameter.Type.FLOAT
                val value = params?.getOrNull(0)?.value ?: "0"

                return@filterCommands arrayOf(
                    DeviceState(
                        "core:ComfortRoomTemperatureState",
                        type,
                        value
                    )
                )
            }
            // Every other command adds nothing to the list.
            return@filterCommands emptyArray()
        }
    }
}
