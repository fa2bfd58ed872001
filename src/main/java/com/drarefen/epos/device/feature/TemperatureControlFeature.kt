package com.drarefen.epos.device.feature

import com.drarefen.epos.device.annotation.DeviceStateFromCommand
import com.drarefen.epos.extension.list.filterCommands
import com.drarefen.epos.models.Command
import com.drarefen.epos.models.CommandParameter
import com.drarefen.epos.models.DeviceState

/**
 * The OGP feature "temperatureControl": setTargetTemperature sets core:TargetTemperatureState.
 */
interface TemperatureControlFeature : OGPFeature {

    /**
     * Predicts core:TargetTemperatureState from setTargetTemperature (its first parameter).
     */
    @DeviceStateFromCommand
    fun getTemperatureControlFeatureStateFromCommandList(commandList: List<Command>?): List<DeviceState> =
        commandList.filterCommands { commandName, params ->
            when (commandName) {
                "setTargetTemperature" -> arrayOf(DeviceState("core:TargetTemperatureState", params?.getOrNull(0)?.type ?: CommandParameter.Type.FLOAT, params?.getOrNull(0)?.value))
                else -> emptyArray()
            }
        }
}
