/*
 * Models a device entry that holds no state and issues no commands: update and setLabel do
 * nothing, and getStateFromCommandList returns an empty list. Its label and picture are fixed
 * resources, migration_pass_tahoma and ic_migrate_to_tahoma. It accepts every action and steer
 * type, but reports itself as outside action groups and calendar days.
 */
package com.lorvivik.connexoon.adapters

import android.content.Context
import android.graphics.Bitmap
import android.view.View

import com.drarefen.epos.device.Device
import com.drarefen.epos.models.Action
import com.drarefen.epos.models.Command
import com.drarefen.epos.models.DeviceState
import com.lorvivik.connexoon.Connexoon
import com.lorvivik.connexoon.R
import com.lorvivik.connexoon.device.data.CDeviceDataSource
import com.lorvivik.connexoon.device.data.DSDefault
import com.lorvivik.connexoon.device.helper.DeviceImageHelper
import com.lorvivik.connexoon.device.interfaces.CDevice
import com.lorvivik.connexoon.device.interfaces.DeviceView
import com.lorvivik.drarefen.enums.SteerType

class TaHomaMigrationDevice : Device(), CDevice {
    override fun update(view: DeviceView?) = Unit
    override fun getStateFromCommandList(commandList: List<Command>?): List<DeviceState> = emptyList()
    override fun getDeviceDataSource(): CDeviceDataSource = DSDefault()
    override fun getResourceColorId(): Int = CDevice.LORVIVIK_GREEN
    /**
     * Writes are dropped and getLabel rereads the resource each time, so a rename never sticks.
     */
    override fun setLabel(value: String) = Unit
    override fun getLabel(): String = Connexoon.CONTEXT.getString(R.string.migration_pass_tahoma)
    override fun isInCalendarDay() = false
    override fun isActionPresentForSteerType(action: Action?, steerType: SteerType?): Boolean = true
    override fun isInActionGroup() = false
    /**
     * Returns a blank View with no content, built from the given context.
     */
    override fun getControlViewForAction(context: Context?, action: Action?, steerType: SteerType?): View = View(context)
    override fun getWarningTextId() = -1
    override fun getActionName(action: Action?, shouldIncludeOwnerName: Boolean): String = ""
    /**
     * Passing null makes no difference, because createImageToShowForAction ignores its argument.
     */
    override fun createImageToShow(): Bitmap = createImageToShowForAction(null)
    /**
     * The action targets this deviceUrl, and no commands are added here.
     */
    override fun getCurrentAction(): Action = Action(deviceUrl)
    override fun createImageToShowForAction(action: Action?): Bitmap = DeviceImageHelper.getBitmapForResourceId(R.drawable.ic_migrate_to_tahoma)
}
