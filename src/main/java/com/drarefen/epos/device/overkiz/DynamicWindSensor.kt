/*
 * Describes a JSON-built sensor with wind direction and wind speed measurement features, and names
 * the wind speed state as its history state.
 */
package com.drarefen.epos.device.overkiz

import com.drarefen.epos.device.OGPSensor
import com.drarefen.epos.device.feature.WindDirectionMeasurementFeature
import com.drarefen.epos.device.feature.WindSpeedMeasurementFeature

import org.json.JSONObject

open class DynamicWindSensor(jsonObject: JSONObject) : OGPSensor(jsonObject), WindDirectionMeasurementFeature,
    WindSpeedMeasurementFeature {
    override fun getHistoryState(): String = "core:WindSpeedState"
}
