/*
 * Exposes a relative humidity sensor whose history is read from core:RelativeHumidityState, the
 * state name returned by getHistoryState.
 */
package com.drarefen.epos.device.overkiz

import com.drarefen.epos.device.OGPSensor
import com.drarefen.epos.device.feature.RelativeHumidityMeasurementFeature
import org.json.JSONObject

/**
 * Measurement of relative humidity in a room.
 * */
internal open class DynamicHumiditySensor(jsonObject: JSONObject) :
    OGPSensor(jsonObject),
    RelativeHumidityMeasurementFeature {
    override fun getHistoryState(): String {
        return "core:RelativeHumidityState"
    }
}
