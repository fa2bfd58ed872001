/*
 * Reads hot water states (target temperature, derogation availability, configuration, mode,
 * profile, boost and on/off), sends commands for on/off, mode and boost, and predicts states from
 * queued commands. The operating mode and part of the executing flag come from the first
 * AtlanticPassAPCHeatPump in associatedDevice. Each on/off state has two readers: one for the
 * current state via state, one for the state an Action would set via stateFrom, and both are
 * parsed by the same private extension. The command builders only return a Command, while the set
 * methods pass the same command to applyWithCommand.
 */
package com.drarefen.epos.device.overkiz

import com.drarefen.epos.device.Device
import com.drarefen.epos.device.DeviceCommandUtils
import com.drarefen.epos.device.EPOSDevicesStates
import com.drarefen.epos.extension.device.state
import com.drarefen.epos.extension.device.stateFrom
import com.drarefen.epos.extension.device.stateValue
import com.drarefen.epos.extension.device.toFloat
import com.drarefen.epos.extension.list.filterCommands
import com.drarefen.epos.models.Action
import com.drarefen.epos.models.Command
import com.drarefen.epos.models.CommandParameter
import com.drarefen.epos.models.DeviceState
import org.json.JSONObject

class AtlanticPassAPCDHW(jsonObject: JSONObject) : Device(jsonObject) {
    /**
     * True when the linked heat pump is executing or this device's own flag is set. Elvis binds
     * tighter than ||, so a missing heat pump counts as false. The setter writes only the own
     * flag, so after setting false this still reads true while the heat pump executes.
     */
    override var isExecuting: Boolean
        get() {
            return this.getMainComponent()?.isExecuting ?: false || super.isExecuting
        }
        set(value) {
            super.isExecuting = value
        }

    /**
     * Returns the first AtlanticPassAPCHeatPump among the associated devices, or null when none is
     * linked, so the readers fall back instead of failing.
     */
    fun getMainComponent(): AtlanticPassAPCHeatPump? {
        return this.associatedDevice.filterIsInstance<AtlanticPassAPCHeatPump>().firstOrNull()
    }

    fun getTargetTemperature(): Float {
        return "core:TargetDHWTemperatureState".state(this).toFloat()
    }

    fun getDhwDerogationAvailabilityState(): EPOSDevicesStates.AvailabilityState {
        return EPOSDevicesStates.AvailabilityState.fromString("core:DHWDerogationAvailabilityState".stateValue(this))
    }

    /**
     * The operating mode is read from the heat pump, not from this device, and without a heat pump
     * the result is UNKNOWN.
     */
    fun getPassAPCOperatingMode(): EPOSDevicesStates.PassAPCOperatingModeState {
        return this.getMainComponent()?.getPassAPCOperatingModeState() ?: EPOSDevicesStates.PassAPCOperatingModeState.UNKNOWN
    }

    fun getPassAPCDHWConfigurationState(): EPOSDevicesStates.PassAPCDHWConfigurationState {
        return EPOSDevicesStates.PassAPCDHWConfigurationState.fromString("io:PassAPCDHWConfigurationState".stateValue(this))
    }

    fun getPassAPCDHWModeState(): EPOSDevicesStates.PassAPCDHWModeState {
        return EPOSDevicesStates.PassAPCDHWModeState.fromString("io:PassAPCDHWModeState".stateValue(this))
    }

    fun getPassAPCDHWProfileState(): EPOSDevicesStates.PassAPCDHWProfileState {
        return EPOSDevicesStates.PassAPCDHWProfileState.fromString("io:PassAPCDHWProfileState".stateValue(this))
    }

    fun getBoostOnOffState(): EPOSDevicesStates.OnOffState {
        return "core:BoostOnOffState".state(this).getBoostOnOffStateFromState()
    }

    fun getDhwOnOffState(): EPOSDevicesStates.OnOffState {
        return "core:DHWOnOffState".state(this).getDHWOnOffStateFromState()
    }

    fun getBoostOnOffStateFromAction(action: Action?): EPOSDevicesStates.OnOffState {
        return "core:BoostOnOffState".stateFrom(this, action).getBoostOnOffStateFromState()
    }

    /**
     * Works on DeviceState?, so a missing state passes null to OnOffState.fromString instead of
     * failing here.
     */
    private fun DeviceState?.getBoostOnOffStateFromState(): EPOSDevicesStates.OnOffState {
        return EPOSDevicesStates.OnOffState.fromString(this?.value)
    }

    fun getDHWOnOffStateFromAction(action: Action?): EPOSDevicesStates.OnOffState {
        return "core:DHWOnOffState".stateFrom(this, action).getDHWOnOffStateFromState()
    }

    private fun DeviceState?.getDHWOnOffStateFromState(): EPOSDevicesStates.OnOffState {
        return EPOSDevicesStates.OnOffState.fromString(this?.value)
    }

    /**
     * Builds the command without sending it; setDHWOnOffState sends this same command.
     */
    fun getDHWOnOffStateCommand(state: EPOSDevicesStates.OnOffState): Command {
        return DeviceCommandUtils.getCommandForSetDHWOnOffState(state)
    }

    fun getPassAPCDHWModeCommand(state: EPOSDevicesStates.PassAPCDHWModeState): Command {
        return DeviceCommandUtils.getCommandForSetPassAPCDHWMode(state)
    }

    fun getBoostOnOffStateCommand(state: EPOSDevicesStates.OnOffState): Command {
        return DeviceCommandUtils.getCommandForSetBoostOnOffState(state)
    }

    /**
     * Sends the command through applyWithCommand with the given label and returns the String it
     * produces.
     */
    fun setDHWOnOffState(state: EPOSDevicesStates.OnOffState, label: String?): String {
        return this.applyWithCommand(DeviceCommandUtils.getCommandForSetDHWOnOffState(state), label, false)
    }

    fun setPassAPCDHWMode(state: EPOSDevicesStates.PassAPCDHWModeState, label: String?): String {
        return this.applyWithCommand(DeviceCommandUtils.getCommandForSetPassAPCDHWMode(state), label, false)
    }

    fun setBoostOnOffState(state: EPOSDevicesStates.OnOffState, label: String?): String {
        return this.applyWithCommand(DeviceCommandUtils.getCommandForSetBoostOnOffState(state), label, false)
    }

    /**
     * Maps pending commands to the states they would set. setDHWOnOffState and setBoostOnOffState
     * each yield one state from their first parameter: setBoostOnOffState with parameter "on"
     * gives core:BoostOnOffState = "on" with that parameter's type. A missing parameter gives type
     * STRING and value "", and any other command yields nothing.
     */
    override fun getStateFromCommandList(commandList: List<Command>?): List<DeviceState> {
        return commandList.filterCommands { commandName, parameters ->
            when (commandName) {
                "setDHWOnOffState" -> {
                    return@filterCommands arrayOf(
                        DeviceState(
                            "core:DHWOnOffState",
                            parameters?.firstOrNull()?.type ?: CommandParameter.Type.STRING,
                            parameters?.firstOrNull()?.value ?: ""
                        )
                    )
                }
                "setBoostOnOffState" -> {
                    return@filterCommands arrayOf(
                        DeviceState(
                            "core:BoostOnOffState",
                            parameters?.firstOrNull()?.type ?: CommandParameter.Type.STRING,
                            parameters?.firstOrNull()?.value ?: ""
                        )
                    )
                }
                else -> {
                    return@filterCommands arrayOf()
                }
            }
        }
    }
}
