package com.drarefen.epos.device.feature

import com.drarefen.epos.device.Device
import com.drarefen.epos.extension.device.state
import com.drarefen.epos.extension.device.toFloat

/**
 * This feature is implemented by devices that provide a CO2 Concentration feedback.
 */
interface CarbonDioxideConcentrationMeasurementFeature : OGPFeature {

    /**
     * The current CO2 concentration of a device.
     *
     * @returns The current CO2 concentration
     */
    val currentCO2Concentration: Float
        get() = "core:CO2ConcentrationState".state(this as Device).toFloat()

    companion object {
        // Feature name for this interface; the concentration comes from core:CO2ConcentrationState
        // converted with toFloat.
        const val FEATURE_NAME = "carbonDioxideConcentrationMeasurement"
    }
}
