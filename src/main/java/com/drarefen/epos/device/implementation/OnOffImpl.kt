/*
 * Mixin for Device classes that builds on/off commands, sends them through applyWithCommand, and
 * reads or predicts the core:OnOffState value. Every default method casts this to Device, so only
 * Device subclasses can implement it without a ClassCastException.
 */
package com.drarefen.epos.device.implementation

import com.drarefen.epos.device.Device
import com.drarefen.epos.device.DeviceCommandUtils
import com.drarefen.epos.device.EPOSDevicesStates.OnOffState
import com.drarefen.epos.extension.device.stateValue
import com.drarefen.epos.models.Action
import com.drarefen.epos.models.Command
import com.drarefen.epos.models.CommandParameter
import com.drarefen.epos.models.DeviceState

internal interface OnOffImpl {

    fun applyOnOff(onOff: OnOffState, label: String?): String =
        (this as Device).applyWithCommand(this.getCommandForOnOff(onOff), label)

    /**
     * Unlike applyOnOff, the on and off helpers pass executeCommandLocally = false to
     * applyWithCommand.
     */
    fun applyOn(label: String?): String =
        (this as Device).applyWithCommand(DeviceCommandUtils.getOnCommand(), label, executeCommandLocally = false)

    fun applyOff(label: String?): String =
        (this as Device).applyWithCommand(DeviceCommandUtils.getOffCommand(), label, executeCommandLocally = false)

    fun getCommandForOnOff(onOff: OnOffState): Command = DeviceCommandUtils.getCommandForOnOffState(onOff)

    /**
     * The state name is matched case-insensitively; if the action has no such state, an empty
     * string is passed to fromString.
     */
    fun getOnOffStateFromAction(action: Action): OnOffState =
        OnOffState.fromString((this as Device).getStateFromAction(action)
            .firstOrNull { it.name.equals("core:OnOffState", ignoreCase = true) }
            ?.value
            .orEmpty())

    // Falls back to a case-sensitive match on the enum names, then to UNKNOWN
    fun getCurrentOnOffState(): OnOffState =
        "core:OnOffState".stateValue(this as Device).let {
            (OnOffState.fromString(it)
                ?: OnOffState.values().firstOrNull { state -> state.toString() == it }
                ?: OnOffState.UNKNOWN)
        }

    /**
     * Uses the first setOnOff, on or off command. Its first parameter's value becomes the state,
     * or else the command name, so a bare "off" command gives "off". Null, empty or unmatched
     * lists give an empty list.
     */
    fun getDeviceStateFromOnOff(commandList: List<Command>?): List<DeviceState> =
        if (commandList.isNullOrEmpty()) listOf()
        else commandList.firstOrNull {
            it.commandName == "setOnOff" || it.commandName == "on" || it.commandName == "off"
        }?.let {
            listOf(
                DeviceState(
                    "core:OnOffState",
                    CommandParameter.Type.STRING,
                    it.parameters?.getOrNull(0)?.value ?: it.commandName
                )
            )
        } ?: listOf()
}
