/*
 * Gives a wind sensor's current speed and direction by reading two device states, passing
 * EPConstant.WIND_SPEED and EPConstant.WIND_DIRECTION to stateValue, and names wind speed as its
 * history state; command lists never produce states here.
 */
package com.drarefen.epos.device.overkiz

import com.drarefen.epos.device.EPConstant
import com.drarefen.epos.device.Sensor
import com.drarefen.epos.extension.device.stateValue
import com.drarefen.epos.models.Command
import com.drarefen.epos.models.DeviceState
import org.json.JSONObject
import java.util.Collections

open class WindSpeedAndDirectionSensor(jsonObject:JSONObject):Sensor(jsonObject) {

    override fun getHistoryState(): String = "core:WindSpeedState"

    val currentWindSpeed: Float
        get() = "core:WindSpeedState".stateValue(this, EPConstant.WIND_SPEED)

    val currentWindDirection: Int
        get() = "core:WindDirectionState".stateValue(this, EPConstant.WIND_DIRECTION)

    override fun getStateFromCommandList(commandList: List<Command>?): List<DeviceState> = Collections.emptyList()
}
