/*
 * Feature named batteryAutonomy that exposes the device's raw core:BatteryState value and never
 * predicts any state from commands.
 */
package com.drarefen.epos.device.iofeatures

import com.drarefen.epos.device.Device
import com.drarefen.epos.extension.device.stateValue
import com.drarefen.epos.models.Command
import com.drarefen.epos.models.DeviceState

class IOBatteryAutonomyFeature(device: Device) : IOFeature(device, "batteryAutonomy") {

    val batteryState: String?
        get() = "core:BatteryState".stateValue(device)

    override fun getStateFromCommandList(commandList: List<Command>): List<DeviceState> = listOf()
}
