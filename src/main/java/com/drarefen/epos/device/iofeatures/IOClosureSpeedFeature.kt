/*
 * Builds setPositionAndLinearSpeed commands, sends them through the device, and predicts
 * core:ClosureState from such commands. The position is either an integer closure or a string
 * mode. When closureSpeed is true, a second "lowspeed" parameter is appended.
 * getStateFromCommandList reads the position back from the first parameter, so the builders must
 * keep it at index zero.
 */
package com.drarefen.epos.device.iofeatures

import com.drarefen.epos.device.Device
import com.drarefen.epos.extension.list.filterCommands
import com.drarefen.epos.models.Command
import com.drarefen.epos.models.CommandParameter
import com.drarefen.epos.models.DeviceState

class IOClosureSpeedFeature(device: Device) : IOFeature(device, "closureSpeed") {

    fun applySetPositionAndLinearSpeed(closure: Int, closureSpeed: Boolean, actionLabel: String?): String =
        device.applyWithCommand(getCommandForPositionAndLinearSpeed(closure, closureSpeed), actionLabel)

    fun applySetPositionAndLinearSpeed(
        closureMode: String,
        closureSpeed: Boolean,
        actionLabel: String?
    ): String = device.applyWithCommand(getCommandForPositionAndLinearSpeed(closureMode, closureSpeed), actionLabel)

    /**
     * For setPositionAndLinearSpeed, the first parameter becomes the closure state. "40" is typed
     * INTEGER, a non-numeric mode is typed STRING, and a missing parameter gives an empty STRING
     * value. Any other command contributes no state.
     */
    override fun getStateFromCommandList(commandList: List<Command>): List<DeviceState> =
        commandList.filterCommands { commandName: String, parameters ->
            if (commandName == "setPositionAndLinearSpeed") {
                arrayOf(
                    DeviceState(
                        name = "core:ClosureState",
                        type = parameters?.firstOrNull()?.value?.toIntOrNull()?.let { CommandParameter.Type.INTEGER }
                            ?: CommandParameter.Type.STRING,
                        value = parameters?.firstOrNull()?.value ?: ""
                    )
                )
            } else {
                emptyArray()
            }
        }

    companion object {

        /**
         * The mode string is sent unchanged as a STRING parameter. For example, ("x", true) gives
         * the parameters ["x", "lowspeed"], both STRING.
         */
        fun getCommandForPositionAndLinearSpeed(myOrSecured: String, closureSpeed: Boolean = false): Command {
            val command = Command("setPositionAndLinearSpeed")
            command.addParameter(CommandParameter(myOrSecured, CommandParameter.Type.STRING))
            if (closureSpeed) {
                command.addParameter(CommandParameter("lowspeed", CommandParameter.Type.STRING))
            }
            return command
        }
        
        /**
         * For example, (40, false) gives a single parameter "40" typed INTEGER, and (40, true)
         * adds "lowspeed" after it.
         */
        fun getCommandForPositionAndLinearSpeed(closure: Int, closureSpeed: Boolean = false): Command {
            val command = Command("setPositionAndLinearSpeed")
            command.addParameter(CommandParameter(closure.toString(), CommandParameter.Type.INTEGER))
            if (closureSpeed) {
                command.addParameter(CommandParameter("lowspeed", CommandParameter.Type.STRING))
            }
            return command
        }
    }
}
