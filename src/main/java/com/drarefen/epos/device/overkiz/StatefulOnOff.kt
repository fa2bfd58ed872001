/*
 * Reads and switches a device's on/off state. The current value comes from the device's own
 * core:OnOffState. A predicted value comes from the states the device derives from an action. A
 * switch is sent as one command built from the wanted state. getStateFromCommandList turns on, off
 * and setOnOff commands into core:OnOffState states.
 */
package com.drarefen.epos.device.overkiz

import com.drarefen.epos.device.Device
import com.drarefen.epos.device.DeviceCommandUtils
import com.drarefen.epos.device.EPOSDevicesStates.OnOffState
import com.drarefen.epos.extension.device.stateValue
import com.drarefen.epos.extension.device.stateValueFrom
import com.drarefen.epos.extension.list.filterCommands
import com.drarefen.epos.models.Action
import com.drarefen.epos.models.Command
import com.drarefen.epos.models.CommandParameter
import com.drarefen.epos.models.DeviceState
import org.json.JSONObject

/**
 * A device that is switched on or off (core:OnOffState), e.g. a plug.
 */
open class StatefulOnOff(jsonObject: JSONObject) : Device(jsonObject) {

    /**
     * A device without the state passes "" to OnOffState.fromString.
     */
    val currentOnOffState: OnOffState
        get() = OnOffState.fromString(ON_OFF_STATE.stateValue(this))

    /**
     * Only a core:OnOffState that the action predicts counts; with none, fromString gets "".
     */
    fun getOnOffStateFromAction(action: Action): OnOffState = OnOffState.fromString(ON_OFF_STATE.stateValueFrom(this, action))

    fun applyOnOff(state: OnOffState, label: String?): String =
        applyWithCommand(DeviceCommandUtils.getCommandForOnOffState(state), label)

    /**
     * on, off and setOnOff give core:OnOffState.
     */
    override fun getStateFromCommandList(commandList: List<Command>?): List<DeviceState> =
        commandList.filterCommands { commandName, params ->
            when (commandName) {
                "on", "off" -> arrayOf(DeviceState(ON_OFF_STATE, CommandParameter.Type.STRING, commandName))
                "setOnOff" -> arrayOf(DeviceState(ON_OFF_STATE, CommandParameter.Type.STRING, params?.firstOrNull()?.value))
                else -> emptyArray()
            }
        }

    /**
     * The state name is shared by reads, predictions and the command mapping below.
     */
    companion object {
        const val ON_OFF_STATE = "core:OnOffState"
    }
}
