/*
 * Exposes a device's wind speed as a Float from the core:WindSpeedState state, plus an upper bound
 * that is read from an attribute.
 */
package com.drarefen.epos.device.feature

import com.drarefen.epos.device.Device
import com.drarefen.epos.extension.device.attributeValue
import com.drarefen.epos.extension.device.state
import com.drarefen.epos.extension.device.toFloat
import com.drarefen.epos.extension.device.toSafeInt

interface WindSpeedMeasurementFeature : OGPFeature {

    val currentWindSpeed: Float
        get() = "core:WindSpeedState".state(this as Device).toFloat()

    /**
     * Passes -1 as the fallback to toSafeInt, so callers can check for a negative value.
     */
    val currentWindSpeedUpperBound: Int
        get() = "core:currentWindSpeedUpperBound".attributeValue(this as Device).toSafeInt(-1)

    companion object {
        const val FEATURE_NAME = "windSpeedMeasurement"
    }
}
