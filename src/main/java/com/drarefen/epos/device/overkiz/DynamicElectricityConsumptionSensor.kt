package com.drarefen.epos.device.overkiz

import com.drarefen.epos.device.OGPSensor
import com.drarefen.epos.device.feature.ElectricityConsumptionMeasurementFeature
import org.json.JSONObject

/**
 * Measurement of electricity consumption.
 * History is provided based on a specific state.
 * */
internal open class DynamicElectricityConsumptionSensor(jsonObject: JSONObject) :
    OGPSensor(jsonObject),
    ElectricityConsumptionMeasurementFeature {

    /**
     * Name of the device state the consumption history is built from.
     */
    override fun getHistoryState(): String {
        return "core:ElectricEnergyConsumptionState"
    }
}
