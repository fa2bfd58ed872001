package com.drarefen.epos.device.overkiz

import com.drarefen.epos.device.Device
import com.drarefen.epos.device.DeviceCommandUtils
import com.drarefen.epos.extension.device.state
import com.drarefen.epos.extension.list.filterCommands
import com.drarefen.epos.models.Action
import com.drarefen.epos.models.Command
import com.drarefen.epos.models.CommandParameter
import com.drarefen.epos.models.DeviceState
import com.drarefen.epos.utils.DeviceStateUtils
import org.json.JSONObject

class BioclimaticPergola(jsonObject: JSONObject) : Device(jsonObject) {
    /**
     * Gets the slates orientation.
     *
     * @return the slates orientation
     */
    fun getCurrentSlatesOrientation(): Int {
        return getSlatesOrientationFromState("core:SlatsOrientationState".state(this))
    }

    /**
     * Gets the slates orientation from a action.
     *
     * @param action the action
     * @return the slates orientation from the action
     */
    fun getSlatesOrientationFromAction(action: Action?): Int {
        // Stays 0 when the action is null or holds no orientation state, which reads the same as a
        // real orientation of 0.
        var result = 0
        if (action != null) {
            val state = getStateFromAction(action).firstOrNull {
                // State names are matched ignoring case.
                it.name.equals("core:SlatsOrientationState", ignoreCase = true)
            }

            if (state != null) {
                result = getSlatesOrientationFromState(state)
            }
        }
        return result
    }
    /**
     * Gets the slate orientation from the given device state.
     *
     * @param state the device state
     * @return device state value as slate orientation
     */
    fun getSlatesOrientationFromState(state: DeviceState?): Int {
        return DeviceStateUtils.getExactDeviceStateValue(state)
    }

    /**
     * Apply set orientation.
     *
     * @param orientation the orientation
     * @return the string
     */
    fun applySetOrientation(orientation: Int, label: String): String {
        return this.applyWithCommand(DeviceCommandUtils.getCommandForOrientation(orientation), label, false)
    }

    /**
     * Apply open slats.
     *
     * @return the string
     */
    fun applyOpenSlats(): String {
        // Uses the device's own label, unlike applySetOrientation, which takes the caller's.
        return this.applyWithCommand(DeviceCommandUtils.getCommandForOpenSlats(), this.getLabel(), false)
    }

    /**
     * Apply close slats.
     *
     * @return the string
     */
    fun applyCloseSlats(): String {
        return this.applyWithCommand(DeviceCommandUtils.getCommandForCloseSlats(), this.getLabel(), false)
    }

    override fun getStateFromCommandList(commandList: List<Command>?): List<DeviceState> {
        return commandList.filterCommands { commandName, parameters ->
            when (commandName) {
                "setOrientation" -> {
                    // Only setOrientation predicts a state; open and close slats commands yield
                    // none. A missing parameter gives INTEGER "0", matching the 0 default above.
                    return@filterCommands arrayOf(
                        DeviceState(
                            "core:SlatsOrientationState",
                            parameters?.getOrNull(0)?.type ?: CommandParameter.Type.INTEGER,
                            parameters?.getOrNull(0)?.value ?: "0"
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
