/*
 * Compares devices with String.CASE_INSENSITIVE_ORDER, so "attic" sorts before "Bedroom", which a
 * plain comparison would put after it.
 */
package com.lorvivik.connexoon.device.helper

import com.drarefen.epos.device.Device

/**
 * Orders devices by label, ignoring case.
 */
open class DeviceComparator : Comparator<Device> {
    override fun compare(first: Device, second: Device): Int =
        String.CASE_INSENSITIVE_ORDER.compare(first.getLabel(), second.getLabel())
}
