/*
 * Predicts a roller shutter's "core:ClosureState" from the commands sent to it, overriding
 * DynamicDevice's getStateFromCommandList. The filterCommands extension runs the lambda on each
 * command's name and parameters over a possibly null list. The lambda answers with an array of
 * states: one for a known command, none otherwise. Closure follows a 0 (open) to 100 (closed)
 * scale.
 */
package com.drarefen.epos.device.overkiz

import com.drarefen.epos.device.DynamicDevice
import com.drarefen.epos.extension.list.filterCommands
import com.drarefen.epos.models.Command
import com.drarefen.epos.models.CommandParameter
import com.drarefen.epos.models.DeviceState

import org.json.JSONObject

open class DynamicRollerShutter(json: JSONObject) : DynamicDevice(json) {

    override fun getStateFromCommandList(commandList: List<Command>?): List<DeviceState> {
        return commandList.filterCommands { commandName, parameters ->
            when (commandName) {
                "opened", "up", "open" -> {
                    // Every opening alias maps to closure 0.
                    arrayOf(
                        DeviceState(
                            "core:ClosureState",
                            CommandParameter.Type.INTEGER,
                            "0"
                        )
                    )
                }
                "closed", "down", "close" -> {
                    // Every closing alias maps to closure 100.
                    arrayOf(
                        DeviceState(
                            "core:ClosureState",
                            CommandParameter.Type.INTEGER,
                            "100"
                        )
                    )
                }
                "setPosition", "setClosure" -> {
                    // The raw first parameter becomes the closure; with no parameters the value is
                    // "-1", still typed INTEGER.
                    arrayOf(
                        DeviceState(
                            "core:ClosureState",
                            CommandParameter.Type.INTEGER,
                            parameters?.firstOrNull()?.value ?: "-1"
                        )
                    )
                }
                "setPositionAndLinearSpeed", "setClosureAndLinearSpeed" -> {
                    // The type depends on whether the first parameter parses as an Int: "75" gives
                    // INTEGER "75", while "fast" or a missing parameter gives STRING "fast" or "".
                    arrayOf(
                        DeviceState(
                            "core:ClosureState",
                            if (parameters?.firstOrNull()?.value?.toIntOrNull() == null) {
                                CommandParameter.Type.STRING
                            } else {
                                CommandParameter.Type.INTEGER
                            },
                            parameters?.firstOrNull()?.value ?: ""
                        )
                    )
                }
                else -> {
                    // Any other command, such as "stop", adds no state.
                    arrayOf()
                }
            }
        }
    }
}
