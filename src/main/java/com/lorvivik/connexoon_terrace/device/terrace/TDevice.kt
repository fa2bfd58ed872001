package com.lorvivik.connexoon_terrace.device.terrace

import android.content.Context
import android.graphics.Bitmap
import android.view.View
import com.drarefen.epos.device.Device
import com.drarefen.epos.models.Action
import com.lorvivik.connexoon.device.data.CDeviceDataSource
import com.lorvivik.connexoon.device.data.DSDefault
import com.lorvivik.connexoon.device.interfaces.CDevice
import com.lorvivik.connexoon.device.interfaces.DeviceView
import com.lorvivik.drarefen.enums.SteerType

/**
 * What the terrace devices share as CDevices: their EPOS device runs the commands, and the screens show a tile of
 * their colour and the names of their commands. Each T class gives the action that keeps its current state.
 */
interface TDevice : CDevice {

    private val device: Device
        get() = this as Device

    override fun update(deviceView: DeviceView?) = Unit

    override fun getDeviceDataSource(): CDeviceDataSource = DSDefault()

    override fun getResourceColorId(): Int = CDevice.LORVIVIK_GREEN

    override fun isInCalendarDay(): Boolean = true

    override fun isInActionGroup(): Boolean = true

    override fun isActionPresentForSteerType(action: Action?, steerType: SteerType?): Boolean = true

    override fun getControlViewForAction(context: Context?, action: Action?, steerType: SteerType?): View = View(context)

    override fun getWarningTextId(): Int = -1

    /**
     * The commands of the action, e.g. "Terrace light: on".
     */
    override fun getActionName(action: Action?, shouldIncludeDeviceName: Boolean): String {
        val commands = action?.commands.orEmpty().joinToString(", ") { command ->
            (listOf(command.commandName) + command.parameters.orEmpty().mapNotNull { it.value }).joinToString(" ")
        }
        return if (shouldIncludeDeviceName) "${device.getLabel()}: $commands" else commands
    }

    override fun createImageToShow(): Bitmap = createImageToShowForAction(null)

    override fun createImageToShowForAction(action: Action?): Bitmap =
        Bitmap.createBitmap(intArrayOf(getResourceColorId()), 1, 1, Bitmap.Config.ARGB_8888)

    /**
     * A sensor has no state to keep: its action has no command.
     */
    override fun getCurrentAction(): Action = Action(device.deviceUrl)
}
