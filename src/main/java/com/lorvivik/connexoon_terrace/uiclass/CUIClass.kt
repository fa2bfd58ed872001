/*
 * Default methods that list the devices of an implementer that is also a UiClass, optionally
 * filtered by place OIDs.
 */
package com.lorvivik.connexoon_terrace.uiclass

import com.drarefen.epos.device.Device
import com.drarefen.epos.uiclass.UiClass

interface CUIClass {
    /**
     * A null placeOID returns every device. An implementer that is not a UiClass always gets an
     * empty list.
     */
    fun getDevicesByPlace(placeOID: String?): List<Device> {
        var devices: List<Device> = emptyList()
        if (this is UiClass) {
            devices = if (placeOID == null) {
                (this as UiClass).devices
            } else {
                (this as UiClass).getDevicesByAreaOID(placeOID)
            }
        }
        return devices
    }

    /**
     * List form of the same lookup: null gives all devices, and otherwise UiClass filters by the
     * given OIDs.
     */
    fun getDevicesByPlace(placeOIDs: List<String>?): List<Device> {
        var devices: List<Device> = emptyList()
        if (this is UiClass) {
            devices = if (placeOIDs == null) {
                (this as UiClass).devices
            } else {
                (this as UiClass).getDevicesByAreaOIDs(placeOIDs)
            }
        }
        return devices
    }
}
