package com.drarefen.epos.device.feature

import com.drarefen.epos.device.annotation.DeviceStateFromCommand
import com.drarefen.epos.extension.list.filterCommands
import com.drarefen.epos.models.Command
import com.drarefen.epos.models.CommandParameter
import com.drarefen.epos.models.DeviceState

/**
 * The OGP feature "fanControl": setFanMode sets core:FanModeState.
 */
interface FanControlFeature : OGPFeature {

    /**
     * Predicts core:FanModeState from setFanMode (its first parameter).
     */
    @DeviceStateFromCommand
    fun getFanControlFeatureStateFromCommandList(commandList: List<Command>?): List<DeviceState> =
        commandList.filterCommands { commandName, params ->
            when (commandName) {
                "setFanMode" -> arrayOf(DeviceState("core:FanModeState", params?.getOrNull(0)?.type ?: CommandParameter.Type.STRING, params?.getOrNull(0)?.value))
                else -> emptyArray()
            }
        }
}
