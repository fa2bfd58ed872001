package com.drarefen.epos.device.feature

import com.drarefen.epos.device.annotation.DeviceStateFromCommand
import com.drarefen.epos.extension.list.filterCommands
import com.drarefen.epos.models.Command
import com.drarefen.epos.models.CommandParameter
import com.drarefen.epos.models.DeviceState

/**
 * The OGP feature "onOff": setOnOff sets core:OnOffState.
 */
interface OnOffFeature : OGPFeature {

    /**
     * Predicts core:OnOffState from setOnOff (its first parameter), and "on" and "off" from their names.
     */
    @DeviceStateFromCommand
    fun getOnOffFeatureStateFromCommandList(commandList: List<Command>?): List<DeviceState> =
        commandList.filterCommands { commandName, params ->
            when (commandName) {
                "setOnOff" -> arrayOf(DeviceState("core:OnOffState", params?.getOrNull(0)?.type ?: CommandParameter.Type.STRING, params?.getOrNull(0)?.value))
                "on", "off" -> arrayOf(DeviceState("core:OnOffState", CommandParameter.Type.STRING, commandName))
                else -> emptyArray()
            }
        }
}
