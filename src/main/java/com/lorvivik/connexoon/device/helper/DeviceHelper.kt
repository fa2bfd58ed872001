package com.lorvivik.connexoon.device.helper

import com.drarefen.epos.device.Device

/**
 * Labels of the device views.
 */
object DeviceHelper {

    /**
     * The command label, after the device's own label when asked, e.g. "Kitchen window - Open".
     */
    @JvmStatic
    @JvmOverloads
    fun getLabelForDeviceView(device: Device, command: String, shouldIncludeDeviceName: Boolean = true): String =
        if (shouldIncludeDeviceName) "${device.getLabel()} - $command" else command
}
