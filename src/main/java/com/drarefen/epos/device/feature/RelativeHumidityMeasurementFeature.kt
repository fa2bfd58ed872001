/*
 * Exposes a device's relative humidity reading, converted with toInt from the
 * core:RelativeHumidityState state, along with the feature's name constant.
 */
package com.drarefen.epos.device.feature

import com.drarefen.epos.device.Device
import com.drarefen.epos.extension.device.state
import com.drarefen.epos.extension.device.toInt

interface RelativeHumidityMeasurementFeature : OGPFeature {

    val currentRelativeHumidity: Int
        get() = "core:RelativeHumidityState".state(this as Device).toInt()

    companion object {
        const val FEATURE_NAME = "relativeHumidityMeasurement"
    }
}
