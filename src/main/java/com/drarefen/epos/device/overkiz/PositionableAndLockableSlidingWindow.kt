package com.drarefen.epos.device.overkiz

import com.drarefen.epos.device.Device
import com.drarefen.epos.device.EPOSDevicesStates.LockStates
import com.drarefen.epos.device.EPOSDevicesStates.OpenClosedVentilationState
import com.drarefen.epos.device.iofeatures.IOClosureSpeedFeature
import com.drarefen.epos.extension.device.stateFrom
import com.drarefen.epos.extension.device.stateValue
import com.drarefen.epos.extension.device.stateValueFrom
import com.drarefen.epos.extension.device.toSafeInt
import com.drarefen.epos.extension.list.filterCommands
import com.drarefen.epos.models.Action
import com.drarefen.epos.models.Command
import com.drarefen.epos.models.CommandParameter
import com.drarefen.epos.models.DeviceState
import org.json.JSONObject

/**
 * A sliding window that moves to a closure (0 open to 100 closed) or to its secured-ventilation position, at
 * normal or low ("discrete") speed, and locks when it is closed.
 */
open class PositionableAndLockableSlidingWindow(jsonObject: JSONObject) : Device(jsonObject) {

    val currentClosurePosition: Int
        get() = CLOSURE_STATE.stateValue(this).toSafeInt(0)

    val currentLockedUnlockedState: LockStates
        get() = LockStates.fromString(LOCK_STATE.stateValue(this))

    val currentOpenClosedSecuredVentilationState: OpenClosedVentilationState
        get() = OpenClosedVentilationState.fromString(VENTILATION_STATE.stateValue(this))

    /**
     * The closure that the action gives, or -1 when it gives none.
     */
    fun getClosurePositionFromAction(action: Action): Int = CLOSURE_STATE.stateValueFrom(this, action).toSafeInt(-1)

    /**
     * The lock state that the action gives, or null when it gives none.
     */
    fun getLockedUnlockedFromAction(action: Action): LockStates? =
        LOCK_STATE.stateFrom(this, action)?.let { LockStates.fromString(it.value) }

    fun isSecuredVentilationFromAction(action: Action): Boolean =
        OpenClosedVentilationState.fromString(VENTILATION_STATE.stateValueFrom(this, action)) ==
            OpenClosedVentilationState.SECURED_VENTILATION

    /**
     * Whether the action moves the window at low speed.
     */
    fun isDiscreteFromAction(action: Action): Boolean =
        action.deviceUrl == deviceUrl && action.commands.any { command ->
            command.commandName == SET_POSITION_AND_LINEAR_SPEED && command.parameters.orEmpty().any { it.value == LOW_SPEED }
        }

    fun applySetPositionAndLinearSpeed(closure: Int, isDiscrete: Boolean, actionLabel: String?): String =
        applyWithCommand(IOClosureSpeedFeature.getCommandForPositionAndLinearSpeed(closure, isDiscrete), actionLabel)

    fun applySetPositionAndLinearSpeed(mode: String, isDiscrete: Boolean, actionLabel: String?): String =
        applyWithCommand(IOClosureSpeedFeature.getCommandForPositionAndLinearSpeed(mode, isDiscrete), actionLabel)

    /**
     * open, close and a closure give the closure state (and open or closed ventilation); the secured-ventilation
     * position gives that ventilation state; lock and unlock give the lock state.
     */
    override fun getStateFromCommandList(commandList: List<Command>?): List<DeviceState> =
        commandList.filterCommands { commandName, params ->
            val target = when (commandName) {
                "open" -> "0"
                "close" -> "100"
                "setClosure", SET_POSITION_AND_LINEAR_SPEED -> params?.firstOrNull()?.value
                else -> null
            }
            when {
                commandName == "lock" || commandName == "unlock" ->
                    arrayOf(DeviceState(LOCK_STATE, CommandParameter.Type.STRING, commandName + "ed"))
                target == null -> emptyArray()
                target.toIntOrNull() == null -> arrayOf(DeviceState(VENTILATION_STATE, CommandParameter.Type.STRING, target))
                else -> arrayOf(
                    DeviceState(CLOSURE_STATE, CommandParameter.Type.INTEGER, target),
                    DeviceState(
                        VENTILATION_STATE, CommandParameter.Type.STRING,
                        if (target == "100") OpenClosedVentilationState.CLOSED.toString() else OpenClosedVentilationState.OPEN.toString()
                    )
                )
            }
        }

    companion object {
        const val CLOSURE_STATE = "core:ClosureState"
        const val LOCK_STATE = "core:LockedUnlockedState"
        const val VENTILATION_STATE = "core:OpenClosedSecuredVentilationState"
        private const val SET_POSITION_AND_LINEAR_SPEED = "setPositionAndLinearSpeed"
        private const val LOW_SPEED = "lowspeed"
    }
}
