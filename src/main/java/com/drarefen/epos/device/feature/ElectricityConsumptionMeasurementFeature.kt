package com.drarefen.epos.device.feature

import com.drarefen.epos.device.Device
import com.drarefen.epos.extension.device.state
import com.drarefen.epos.extension.device.toInt

/**
 * This feature is implemented by devices that provide electricity consumption feedback.
 */
interface ElectricityConsumptionMeasurementFeature : OGPFeature {

    /**
     * The current electric energy consumption of a device.
     *
     * @returns The current electric energy consumption
     */
    val currentElectricEnergyConsumption: Int
        get() = "core:ElectricEnergyConsumptionState".state(this as Device).toInt()

    companion object {
        // Feature name for this interface; the consumption comes from
        // core:ElectricEnergyConsumptionState converted with toInt.
        const val FEATURE_NAME = "electricityConsumptionMeasurement"
    }
}
