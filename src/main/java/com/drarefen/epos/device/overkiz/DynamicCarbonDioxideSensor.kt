package com.drarefen.epos.device.overkiz

import com.drarefen.epos.device.OGPSensor
import com.drarefen.epos.device.feature.CarbonDioxideConcentrationMeasurementFeature
import org.json.JSONObject

/**
 * Instancie la classe Carbon Dioxide Sensor (fonction Carbone dioxyde)
 * @param jsonObject jsonObject (json contenant l'état de certains objets)
 */
open class DynamicCarbonDioxideSensor(jsonObject: JSONObject) : OGPSensor(jsonObject), CarbonDioxideConcentrationMeasurementFeature {
    /**
     * History for this sensor is read from the CO2 concentration state rather than a generic
     * sensor state.
     */
    override fun getHistoryState(): String = "core:CO2ConcentrationState"
}
