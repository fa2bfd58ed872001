/*
 * Models an exterior venetian blind and turns commands into expected device states. The two
 * closure getters read core:ClosureState, either as currently stored or as it would be after a
 * given action, and convert it to Int. getStateFromCommandList maps each command name to a fixed
 * set of states through filterCommands.
 */
package com.drarefen.epos.device.overkiz

import com.drarefen.epos.device.Device
import com.drarefen.epos.extension.device.stateValue
import com.drarefen.epos.extension.device.stateValueFrom
import com.drarefen.epos.extension.list.filterCommands
import com.drarefen.epos.models.Action
import com.drarefen.epos.models.Command
import com.drarefen.epos.models.CommandParameter
import com.drarefen.epos.models.DeviceState
import org.json.JSONObject

/**
 * An exterior venetian blind, with a closure and a slate orientation.
 * */
internal open class DynamicExteriorVenetianBlind(
    json: JSONObject
) : Device(json) {

    fun getCurrentClosurePosition(): Int {
        return "core:ClosureState".stateValue(this).toInt()
    }

    fun getClosurePositionFromAction(action: Action): Int {
        return "core:ClosureState".stateValueFrom(this, action).toInt()
    }

    /**
     * Applies a specific logic based on the command name
     * */
    override fun getStateFromCommandList(commandList: List<Command>?): List<DeviceState> {
        // Null or empty input returns an empty list straight away, without calling filterCommands.
        if (commandList.isNullOrEmpty()) return emptyList()
        return commandList.filterCommands { commandName, parameters ->
            when (commandName) {
                "setClosure", "setPosition", "setClosureAndOrientation" -> {
                    // Without parameters no state can be derived. Otherwise parameter 0 is the
                    // closure and parameter 1, when present, is the slat orientation, so
                    // setClosureAndOrientation(40, 70) yields closure 40 and orientation 70.
                    if (parameters.isNullOrEmpty()) emptyArray()
                    else arrayOf(
                        parameters[0].toDeviceState("core:ClosureState"),
                        if (parameters.size > 1) {
                            parameters[1].toDeviceState("core:SlateOrientationState")
                        } else {
                            // With a single parameter, an argument-less DeviceState fills the
                            // second slot, so this branch always returns two elements.
                            DeviceState()
                        }
                    )
                }

                "open", "up" -> arrayOf(
                    DeviceState(
                        "core:ClosureState",
                        CommandParameter.Type.INTEGER,
                        "0"
                    )
                )

                "my" -> arrayOf(DeviceState(commandName))

                "close", "down" -> arrayOf(
                    DeviceState(
                        "core:ClosureState",
                        CommandParameter.Type.INTEGER,
                        "100"
                    ),
                    DeviceState(
                        "core:SlateOrientationState",
                        CommandParameter.Type.INTEGER,
                        "100"
                    )
                )
                else -> emptyArray()
            }
        }
    }
}
