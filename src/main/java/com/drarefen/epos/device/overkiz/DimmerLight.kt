/*
 * Adds intensity to the on/off light. The state is read with a fallback of 0, and
 * applySetIntensity sends a setIntensity command through applyWithCommand. The predicted states
 * are those of StatefulOnOffLight, followed by an intensity state and an on/off state for each
 * setIntensity command in the list.
 */
package com.drarefen.epos.device.overkiz

import com.drarefen.epos.extension.device.stateValue
import com.drarefen.epos.extension.device.stateValueFrom
import com.drarefen.epos.extension.device.toSafeInt
import com.drarefen.epos.models.Action
import com.drarefen.epos.models.Command
import com.drarefen.epos.models.CommandParameter
import com.drarefen.epos.models.DeviceState
import org.json.JSONObject

/**
 * A light with an intensity from 0 to 100 (core:LightIntensityState); an intensity above 0 switches it on.
 */
open class DimmerLight(jsonObject: JSONObject) : StatefulOnOffLight(jsonObject) {

    /**
     * With toSafeInt's fallback of 0, an intensity the device has not reported reads as 0, the
     * same as off.
     */
    val currentIntensity: Int
        get() = INTENSITY_STATE.stateValue(this).toSafeInt(0)

    /**
     * The intensity that the action gives, or -1 when it gives none.
     */
    fun getIntensityFromAction(action: Action): Int = INTENSITY_STATE.stateValueFrom(this, action).toSafeInt(-1)

    /**
     * Returns whatever applyWithCommand returns for the single setIntensity command; the label is
     * passed through unchanged.
     */
    fun applySetIntensity(intensity: Int, label: String?): String =
        applyWithCommand(getCommandForIntensity(intensity), label)

    /**
     * setIntensity also gives core:OnOffState: on above 0, off at 0.
     */
    override fun getStateFromCommandList(commandList: List<Command>?): List<DeviceState> =
        super.getStateFromCommandList(commandList) + commandList.orEmpty()
            .filter { it.commandName == SET_INTENSITY }
            .flatMap { command ->
                val intensity = command.parameters?.firstOrNull()?.value.orEmpty()
                // Reads the first parameter only. For example, "40" gives intensity "40" and "on",
                // while a command without parameters gives intensity "" and "off".
                listOf(
                    DeviceState(INTENSITY_STATE, CommandParameter.Type.INTEGER, intensity),
                    DeviceState(ON_OFF_STATE, CommandParameter.Type.STRING, if (intensity.toSafeInt(0) > 0) "on" else "off")
                )
            }

    companion object {
        const val INTENSITY_STATE = "core:LightIntensityState"
        private const val SET_INTENSITY = "setIntensity"

        /**
         * Builds the command with its one integer parameter first, which is the position
         * getStateFromCommandList reads the intensity from.
         */
        fun getCommandForIntensity(intensity: Int) =
            Command(SET_INTENSITY, CommandParameter(intensity, CommandParameter.Type.INTEGER))
    }
}
