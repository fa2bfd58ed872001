/*
 * Models an air quality configuration sensor built from JSON. Companion functions build the
 * commands that switch its buzzer, buzzer feedback and LED indication on or off and set its two
 * carbon dioxide thresholds, and each command sends one value as a typed string parameter. Three
 * properties read the matching activation states back from the device and map each value to an
 * ActivationState, falling back to UNKNOWN. Its history state is the link quality indicator.
 */
package com.drarefen.epos.device.overkiz

import com.drarefen.epos.device.EPOSDevicesStates
import com.drarefen.epos.device.Sensor
import com.drarefen.epos.extension.device.stateValue
import com.drarefen.epos.models.Command
import com.drarefen.epos.models.CommandParameter

import kotlin.reflect.full.companionObjectInstance

import org.json.JSONObject

open class NexelecAirQualityConfigurationTool(jsonObject: JSONObject) : Sensor(jsonObject) {
    override fun getHistoryState(): String = "zigbee:LinkQualityIndicatorState"

    companion object {
        /**
         * The parameter text is the enum's toString, so the device receives whatever string that
         * enum prints, typed as STRING; the two functions below follow the same pattern.
         */
        fun getCommandBuzzerActivation(state: EPOSDevicesStates.ActivationState): Command {
            return Command("setBuzzerActivation", CommandParameter(state.toString(), CommandParameter.Type.STRING))
        }

        fun getCommandBuzzerFeedbackActivation(state: EPOSDevicesStates.ActivationState): Command {
            return Command(
                "setBuzzerFeedbackActivation",
                CommandParameter(state.toString(), CommandParameter.Type.STRING)
            )
        }

        fun getCommandForLedIndicationActivation(state: EPOSDevicesStates.ActivationState): Command {
            return Command(
                "setLEDIndicationActivation",
                CommandParameter(state.toString(), CommandParameter.Type.STRING)
            )
        }

        /**
         * Sends the threshold as Float.toString text typed FLOAT, so 800f goes out as "800.0"; no
         * range is checked here.
         */
        fun getCommandForSetCarbonDioxideThreshold1(value: Float): Command {
            return Command(
                "setCarbonDioxideThreshold1",
                CommandParameter(value.toString(), CommandParameter.Type.FLOAT)
            )
        }

        fun getCommandForSetCarbonDioxideThreshold2(value: Float): Command {
            return Command(
                "setCarbonDioxideThreshold2",
                CommandParameter(value.toString(), CommandParameter.Type.FLOAT)
            )
        }
    }

    /**
     * Reads the LED indication state each time it is accessed; nothing is cached.
     */
    val currentLedActivationState: EPOSDevicesStates.ActivationState
        get() {
            val value = "core:LEDIndicationActivationState".stateValue(this)
            // Use the enum companion's parser when it has one, otherwise match the constant names exactly
            @Suppress("UNCHECKED_CAST")
            val getter = EPOSDevicesStates.ActivationState::class.companionObjectInstance
                    // The safe cast yields null when the enum has no companion or the companion is
                    // not an IGetter, and because generics are erased it cannot check the type
                    // argument, hence the suppression.
                    as? EPOSDevicesStates.IGetter<EPOSDevicesStates.ActivationState>
            // A null from the parser also falls through to the constant scan, where equals with
            // ignoreCase false is case-sensitive and compares against toString rather than name.
            return getter?.fromString(value)
                ?: EPOSDevicesStates.ActivationState::class.java.enumConstants
                    ?.firstOrNull { it.toString().equals(value, false) }
                ?: EPOSDevicesStates.ActivationState.UNKNOWN
        }

    val currentBuzzerActivationState: EPOSDevicesStates.ActivationState
        get() {
            val value = "core:BuzzerActivationState".stateValue(this)
            // Use the enum companion's parser when it has one, otherwise match the constant names exactly
            @Suppress("UNCHECKED_CAST")
            val getter = EPOSDevicesStates.ActivationState::class.companionObjectInstance
                    as? EPOSDevicesStates.IGetter<EPOSDevicesStates.ActivationState>
            return getter?.fromString(value)
                ?: EPOSDevicesStates.ActivationState::class.java.enumConstants
                    ?.firstOrNull { it.toString().equals(value, false) }
                ?: EPOSDevicesStates.ActivationState.UNKNOWN
        }

    val currentBuzzerFeedbackActivationState: EPOSDevicesStates.ActivationState
        get() {
            val value = "core:BuzzerFeedbackActivationState".stateValue(this)
            // Use the enum companion's parser when it has one, otherwise match the constant names exactly
            @Suppress("UNCHECKED_CAST")
            val getter = EPOSDevicesStates.ActivationState::class.companionObjectInstance
                    as? EPOSDevicesStates.IGetter<EPOSDevicesStates.ActivationState>
            return getter?.fromString(value)
                ?: EPOSDevicesStates.ActivationState::class.java.enumConstants
                    ?.firstOrNull { it.toString().equals(value, false) }
                ?: EPOSDevicesStates.ActivationState.UNKNOWN
        }
}
