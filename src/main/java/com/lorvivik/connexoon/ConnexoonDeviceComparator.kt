package com.lorvivik.connexoon

import com.drarefen.epos.device.Device
import com.lorvivik.connexoon.device.helper.DeviceComparator

/**
 * Orders devices by label, then by device URL, so that devices of the same label keep one order.
 */
class ConnexoonDeviceComparator : DeviceComparator() {
    override fun compare(first: Device, second: Device): Int =
        super.compare(first, second).takeIf { it != 0 } ?: first.deviceUrl.compareTo(second.deviceUrl)
}
