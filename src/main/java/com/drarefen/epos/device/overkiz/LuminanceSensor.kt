package com.drarefen.epos.device.overkiz

import com.drarefen.epos.device.EPConstant
import com.drarefen.epos.device.Sensor
import com.drarefen.epos.extension.device.stateValue
import com.drarefen.epos.models.Command
import com.drarefen.epos.models.DeviceState
import org.json.JSONObject

/**
 * Measures the light level, in lux (core:LuminanceState).
 */
open class LuminanceSensor(jsonObject: JSONObject) : Sensor(jsonObject) {

    override fun getHistoryState(): String = HISTORY_STATE

    /**
     * The light level, or Float.MAX_VALUE when the sensor has not reported one.
     */
    val currentLuminance: Float
        get() = HISTORY_STATE.stateValue(this, EPConstant.FLOAT)

    override fun getStateFromCommandList(commandList: List<Command>?): List<DeviceState> = emptyList()

    companion object {
        const val HISTORY_STATE = "core:LuminanceState"
    }
}
