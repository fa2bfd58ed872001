/*
 * Models a noise sensor built from JSON that reads its current level from the same noise state it
 * uses as its history state, and derives no states from commands.
 */
package com.drarefen.epos.device.overkiz

import com.drarefen.epos.device.EPConstant
import com.drarefen.epos.device.Sensor
import com.drarefen.epos.extension.device.stateValue
import com.drarefen.epos.models.Command
import com.drarefen.epos.models.DeviceState

import java.util.Collections

import org.json.JSONObject

open class NoiseSensor(jsonObject: JSONObject) : Sensor(jsonObject) {
    override fun getHistoryState(): String = "core:NoiseState"

    val currentNoiseLevel: Float
        get() = "core:NoiseState".stateValue(this, EPConstant.NOISE).toFloat()

    override fun getStateFromCommandList(commandList: List<Command>?): List<DeviceState> = Collections.emptyList()
}
