/*
 * Extends PositionableAndLockableSlidingWindow with app-side behaviour: a state image, readable
 * command labels, a control view, and sending the position chosen in that view. Images and labels
 * come either from a given Action or, when none is given, from the device's current closure,
 * ventilation and lock states. getControlViewForAction builds a PositionableSlidingWindowView, and
 * update later reads position, discrete and ventilation values back from that same view, so update
 * must receive that view type. getCommandLabel and getImage sit in the companion so they can be
 * called without an instance.
 */
package com.lorvivik.connexoon.alldevices

import android.content.Context
import android.graphics.Bitmap
import android.view.View

import com.drarefen.epos.device.Device
import com.drarefen.epos.device.DeviceCommandUtils
import com.drarefen.epos.device.EPOSDevicesStates
import com.drarefen.epos.device.overkiz.PositionableAndLockableSlidingWindow
import com.drarefen.epos.models.Action
import com.drarefen.epos.models.Command
import com.drarefen.epos.utils.DeviceStateUtils
import com.lorvivik.connexoon.Connexoon
import com.lorvivik.connexoon.R
import com.lorvivik.connexoon.alldevices.views.PositionableSlidingWindowView
import com.lorvivik.connexoon.device.data.CDeviceDataSource
import com.lorvivik.connexoon.device.data.DSDefault
import com.lorvivik.connexoon.device.helper.DeviceHelper
import com.lorvivik.connexoon.device.helper.DeviceImageHelper
import com.lorvivik.connexoon.device.interfaces.CAmbianceDevice
import com.lorvivik.connexoon.device.interfaces.CDevice
import com.lorvivik.connexoon.device.interfaces.DeviceView
import com.lorvivik.connexoon.enums.CEnums
import com.lorvivik.drarefen.enums.SteerType

import java.util.ArrayList

import org.json.JSONObject

open class CPositionableAndLockableSlidingWindow(jsonObject: JSONObject) : PositionableAndLockableSlidingWindow(jsonObject), CDevice, CAmbianceDevice {

    override fun getWarningTextId(): Int = -1
    override fun isActionPresentForSteerType(action: Action, type: SteerType): Boolean = true
    override fun isInActionGroup() = true
    override fun isInCalendarDay() = true

    override fun createImageToShow(): Bitmap = createImageToShowForAction(null)

    /**
     * With a null action, every value comes from the current states. Otherwise closure,
     * ventilation and lock are read from the action, and the lock falls back to the current state
     * only when the action gives none.
     */
    override fun createImageToShowForAction(action: Action?): Bitmap {

        val closurePosition = if (action != null) getClosurePositionFromAction(action) else currentClosurePosition
        val isSecuredVentilation: Boolean = if (action != null) isSecuredVentilationFromAction(action) else currentOpenClosedSecuredVentilationState == EPOSDevicesStates.OpenClosedVentilationState.SECURED_VENTILATION
        val lockedUnlocked = if (action != null) {
            var lockState: EPOSDevicesStates.LockStates? = getLockedUnlockedFromAction(action)
            // A target of 100 is the closed position in getCommandLabel, so it always draws as
            // locked. For example, an action with closure 100 and no lock command gives the
            // 100_locked image, while closure 50 with no lock command keeps the current lock
            // state.
            if (lockState != EPOSDevicesStates.LockStates.LOCKED && closurePosition == 100) lockState = EPOSDevicesStates.LockStates.LOCKED
            lockState ?: currentLockedUnlockedState
        } else currentLockedUnlockedState
        val isLocked = lockedUnlocked == EPOSDevicesStates.LockStates.LOCKED
        // showLockedUnlocked is passed as true, so a closure of 100 always picks the locked or
        // unlocked variant and never the plain 100 image.
        return DeviceImageHelper.getBitmap(CPositionableAndLockableSlidingWindow.getImage(closurePosition, isSecuredVentilation, isLocked, true, this))
    }

    override fun getDefaultActionForAmbiance(type: CEnums.AmbianceType, isUp: Boolean): Action? = null

    override fun getControlViewForAction(context: Context, action: Action?, type: SteerType): View = PositionableSlidingWindowView(context).initializeWithAction(this, action, type)

    override fun getCurrentAction(): Action {
        val commands = ArrayList<Command>()
        // The command gets the inverse of the current closure, so a closure of 30 passes 70.
        val command = DeviceCommandUtils.getCommandForClosureOrOpenClose(100 - currentClosurePosition)
        commands.add(command)
        val action = Action(deviceUrl)
        action.setCommands(commands)
        return action
    }

    override fun getResourceColorId() = CDevice.LORVIVIK_ORANGE

    override fun getDeviceDataSource(): CDeviceDataSource = DSDefault()

    /**
     * Builds the label from the action's own closure, ventilation and discrete flags, not from the
     * device's current state.
     */
    override fun getActionName(action: Action, shouldIncludeDeviceName: Boolean): String {
        val commandPosition = getClosurePositionFromAction(action)
        val isDiscrete = isDiscreteFromAction(action)
        val secureVentilation = isSecuredVentilationFromAction(action)
        val commandName = getCommandLabel(commandPosition, secureVentilation, isDiscrete)
        return DeviceHelper.getLabelForDeviceView(this, commandName, shouldIncludeDeviceName)
    }

    /**
     * Secured ventilation sends the string securedVentilation in place of the numeric position.
     * The discrete flag and the same label are passed in either case.
     */
    override fun update(deviceView: DeviceView) {
        val deviceCPositionableAndLockableSlidingWindowView = deviceView as PositionableSlidingWindowView
        val position = deviceCPositionableAndLockableSlidingWindowView.position
        val isDiscrete = deviceCPositionableAndLockableSlidingWindowView.isDiscrete
        val secureVentilation = deviceCPositionableAndLockableSlidingWindowView.isSecuredVentilation
        val command = getCommandLabel(position, secureVentilation, isDiscrete)
        val deviceLabel = DeviceHelper.getLabelForDeviceView(this, command)
        if (secureVentilation) applySetPositionAndLinearSpeed("securedVentilation", isDiscrete, deviceLabel) else applySetPositionAndLinearSpeed(position, isDiscrete, deviceLabel)
    }

    companion object {

        /**
         * Ventilation is checked first, so it wins over any position. Only 0 (open) and 100
         * (close) get fixed labels without a discrete suffix. Any other value fills the setat
         * template, so 40 puts "40" in place of the pos placeholder, with the discrete suffix
         * appended when isDiscrete is true.
         */
        fun getCommandLabel(position: Int, isSecureVentilation: Boolean, isDiscrete: Boolean): String = when {
            isSecureVentilation -> {
                "Position Ventilation" + if (isDiscrete) " - " + Connexoon.CONTEXT.resources.getString(R.string.vendor_lorvivik2_rs_rs_js_commands_discretesuffix) else ""
            }
            position == 0 -> Connexoon.CONTEXT.resources.getString(R.string.vendor_common_common_js_commands_motor_open)
            position == 100 -> Connexoon.CONTEXT.resources.getString(R.string.vendor_common_common_js_commands_motor_close)
            else -> {
                // The escaped dollar makes this the literal placeholder text, not a Kotlin string
                // template.
                Connexoon.CONTEXT.resources.getString(R.string.vendor_common_common_js_commands_motor_setat).replace("\${pos}", "$position") +
                        if (isDiscrete) " - " + Connexoon.CONTEXT.resources.getString(R.string.vendor_lorvivik2_rs_rs_js_commands_discretesuffix) else ""
            }
        }

        /**
         * The position is first run through DeviceStateUtils.getValueForDeviceStateValue. Secured
         * ventilation returns before that value is used. Only exact values 0, 25, 50, 75 and 100
         * have their own drawables, so a value of 40 gets the 0 image, and showLockedUnlocked
         * matters only at 100.
         */
        fun getImage(position: Int, isSecureVentilation: Boolean, isLocked: Boolean, showLockedUnlocked: Boolean, device: Device): Int {
            val closurePosition = DeviceStateUtils.getValueForDeviceStateValue(position)
            if (isSecureVentilation) return R.drawable.device_state_positionableandlockableslidingwindow_secured_ventilation
            return when {
                closurePosition == 0 -> R.drawable.device_state_positionableandlockableslidingwindow_0
                closurePosition == 25 -> R.drawable.device_state_positionableandlockableslidingwindow_25
                closurePosition == 50 -> R.drawable.device_state_positionableandlockableslidingwindow_50
                closurePosition == 75 -> R.drawable.device_state_positionableandlockableslidingwindow_75
                closurePosition == 100 -> if (showLockedUnlocked) {
                    if (isLocked) R.drawable.device_state_positionableandlockableslidingwindow_100_locked else R.drawable.device_state_positionableandlockableslidingwindow_100_unlocked
                } else {
                    R.drawable.device_state_positionableandlockableslidingwindow_100
                }
                else -> // Should not happen
                    R.drawable.device_state_positionableandlockableslidingwindow_0
            }
        }
    }
}
