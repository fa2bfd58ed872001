/*
 * Feature named batteryLevel that reads core:BatteryLevelState as an integer and derives no states
 * from commands.
 */
package com.drarefen.epos.device.iofeatures

import com.drarefen.epos.device.Device
import com.drarefen.epos.extension.device.stateValue
import com.drarefen.epos.extension.device.toSafeInt
import com.drarefen.epos.models.Command
import com.drarefen.epos.models.DeviceState

class IOBatteryLevelFeature(device: Device) : IOFeature(device, "batteryLevel") {

    val currentBatteryLevel: Int
        get() = "core:BatteryLevelState".stateValue(device).toSafeInt(-1)

    override fun getStateFromCommandList(commandList: List<Command>): List<DeviceState> = listOf()
}
