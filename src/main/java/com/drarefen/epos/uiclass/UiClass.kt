package com.drarefen.epos.uiclass

import com.drarefen.epos.device.Device
import com.drarefen.epos.enums.DeviceType
import com.drarefen.epos.extension.device.allAreaOIDS

/**
 * A group of the devices of one UI class (e.g. "Light"), built by the UiClassFactory from the class name.
 */
open class UiClass(val name: String, val deviceType: DeviceType) {

    private val deviceList = mutableListOf<Device>()

    val devices: List<Device>
        get() = synchronized(deviceList) { deviceList.toList() }

    /**
     * Adds the device, or replaces the one with the same URL.
     */
    fun addDevice(device: Device) {
        synchronized(deviceList) {
            deviceList.removeAll { it.deviceUrl == device.deviceUrl }
            deviceList.add(device)
        }
    }

    fun removeDevice(deviceUrl: String) {
        synchronized(deviceList) { deviceList.removeAll { it.deviceUrl == deviceUrl } }
    }

    /**
     * The devices in that place or zone.
     */
    fun getDevicesByAreaOID(areaOID: String): List<Device> = devices.filter { areaOID in it.allAreaOIDS }

    /**
     * The devices in any of those places or zones.
     */
    fun getDevicesByAreaOIDs(areaOIDs: List<String>): List<Device> =
        devices.filter { device -> device.allAreaOIDS.any { it in areaOIDs } }

    override fun toString(): String = "UiClass($name, ${devices.size} devices)"
}
