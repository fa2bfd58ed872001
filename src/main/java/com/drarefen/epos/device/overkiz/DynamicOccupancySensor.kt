/*
 * Defines an occupancy sensor that is built from JSON and fixes its history state name.
 */
package com.drarefen.epos.device.overkiz

import com.drarefen.epos.device.OGPSensor
import com.drarefen.epos.device.feature.OccupancyDetectionFeature

import org.json.JSONObject

open class DynamicOccupancySensor(jsonObject: JSONObject) : OGPSensor(jsonObject),
    OccupancyDetectionFeature {
    /**
     * Every instance returns this same constant, whatever JSON it was built from.
     */
    override fun getHistoryState(): String = "core:OccupancyState"
}
