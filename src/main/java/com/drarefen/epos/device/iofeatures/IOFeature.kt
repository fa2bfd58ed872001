/*
 * Base for named device features. Each subclass turns a command list into the device states those
 * commands would produce.
 */
package com.drarefen.epos.device.iofeatures

import com.drarefen.epos.device.Device
import com.drarefen.epos.models.Command
import com.drarefen.epos.models.DeviceState

abstract class IOFeature(protected val device: Device, val name: String) {
    abstract fun getStateFromCommandList(commandList: List<Command>): List<DeviceState>

}
