/*
 * Reads a garage door's open, closed or partial state from its JSON states and sends open and
 * close commands. currentState looks for the partial-capable state first, falls back to the plain
 * open/closed state, and maps the string value through getStateFromState, which subclasses may
 * override. open and close build a command for the target portal state and pass the caller's force
 * flag to applyWithCommand. getStateFromCommandList predicts the state each command will leave
 * behind.
 */
package com.drarefen.epos.device.overkiz

import com.drarefen.epos.device.Device
import com.drarefen.epos.device.DeviceCommandUtils
import com.drarefen.epos.device.EPOSDevicesStates
import com.drarefen.epos.extension.list.filterCommands
import com.drarefen.epos.models.Command
import com.drarefen.epos.models.CommandParameter
import com.drarefen.epos.models.DeviceState
import org.json.JSONObject

/**
 * Dynamic discrete garage door
 * @param json json
 */
open class DynamicDiscreteGarageDoor(json: JSONObject) : Device(json) {

    val currentState: EPOSDevicesStates.PortalStates
        get() {
            //check if it is a dynamic partial porte de garage
            var etat = findStateWithName("core:OpenClosedPartialState")
            //if not partial we search normal porte de garage state
            if (etat == null) {
                // Used only when the device has no OpenClosedPartialState.
                etat = findStateWithName("core:OpenClosedState")
            }

            return getStateFromState(etat)
        }

    /**
     * Get state from state
     *
     * @param state
     * @return the portal state matching the state value
     */
    open fun getStateFromState(state: DeviceState?): EPOSDevicesStates.PortalStates {
        // Matching ignores case, so "CLOSED" gives CLOSE. A null state or any other value gives
        // UNKNOWN.
        return when {
            "open".equals(state?.value, ignoreCase = true) -> EPOSDevicesStates.PortalStates.OPEN
            "closed".equals(state?.value, ignoreCase = true) -> EPOSDevicesStates.PortalStates.CLOSE
            "partial".equals(state?.value, ignoreCase = true) -> EPOSDevicesStates.PortalStates.PARTIAL
            else -> EPOSDevicesStates.PortalStates.UNKNOWN
        }
    }

    /**
     * Unlike the pool setters, force comes from the caller.
     */
    open fun open(actionLabel: String?, force: Boolean): String {
        val command = DeviceCommandUtils.getCommandForState(EPOSDevicesStates.PortalStates.OPEN)
        return this.applyWithCommand(command, actionLabel, force)
    }

    /**
     * Close
     *
     * @param actionLabel
     * @param force Forcer la commande ou non
     * @return Id d'action
     */
    open fun close(actionLabel: String?, force: Boolean): String {
        val command = DeviceCommandUtils.getCommandForState(EPOSDevicesStates.PortalStates.CLOSE)
        return this.applyWithCommand(command, actionLabel, force)
    }

    override fun getStateFromCommandList(commandList: List<Command>?): List<DeviceState> {
        // A null or empty list returns an empty list before filtering.
        if (commandList.isNullOrEmpty()) return emptyList()
        return commandList.filterCommands { commandName, _ ->

            val state = when (commandName) {
                "open" -> {
                    // The predicted values are the strings getStateFromState recognises, so
                    // "close" is stored as "closed" and reads back as CLOSE.
                    DeviceState(
                        "core:OpenClosedPartialState",
                        CommandParameter.Type.STRING,
                        "open"
                    )
                }

                "close" -> {
                    DeviceState(
                        "core:OpenClosedPartialState",
                        CommandParameter.Type.STRING,
                        "closed"
                    )
                }

                "partialPosition" -> {
                    DeviceState(
                        "core:OpenClosedPartialState",
                        CommandParameter.Type.STRING,
                        "partial"
                    )
                }

                else -> DeviceState()
            }
            // Each command yields exactly one state, including a default DeviceState() for names
            // not matched above.
            arrayOf(state)
        }
    }
}
