/*
 * Device type built from JSON that ignores the commands it is given and always returns an empty
 * list of states.
 */
package com.drarefen.epos.device.overkiz

import com.drarefen.epos.device.Device
import com.drarefen.epos.models.Command
import com.drarefen.epos.models.DeviceState

import org.json.JSONObject

open class NetatmoWeatherStationConfiguration(jsonObject: JSONObject) : Device(jsonObject) {
    override fun getStateFromCommandList(commandList: List<Command>?): List<DeviceState> = emptyList()
}
