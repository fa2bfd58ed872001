package com.drarefen.epos.device

/**
 * Orders devices by label, ignoring case, then by URL.
 */
open class DeviceComparator : Comparator<Device> {

    override fun compare(first: Device, second: Device): Int =
        compareValuesBy(first, second, { it.getLabel().lowercase() }, { it.deviceUrl })
}
