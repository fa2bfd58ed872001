package com.drarefen.epos.utils

import com.drarefen.epos.extension.device.toInt
import com.drarefen.epos.models.DeviceState

object DeviceStateUtils {

    /**
     * The state's value as a whole number ("37.6" gives 37), or -1 when it has none.
     */
    @JvmStatic
    fun getExactDeviceStateValue(state: DeviceState?): Int = state.toInt()

    /**
     * The position rounded to the nearest step of 25 that images exist for (0, 25, 50, 75, 100).
     */
    @JvmStatic
    fun getValueForDeviceStateValue(value: Int): Int = ((value.coerceIn(0, 100) + 12) / 25) * 25
}
