package com.drarefen.epos.listeners

import com.drarefen.epos.models.DeviceAttribute
import com.drarefen.epos.models.DeviceState

/**
 * Interface that notifies the client when the device manager has loaded/changed the devices
 */
public interface DeviceManagerListener : EPListener {
    /**
     * @param deviceUrl The device has been created
     */
    public fun onDeviceCreated(deviceUrl: String) {}

    /**
     * @param deviceUrl The device has been updated
     */
    public fun onDeviceUpdated(deviceUrl: String) {}

    /**
     * @param deviceUrl The device has been removed
     */
    public fun onDeviceRemoved(deviceUrl: String) {}

    /**
     * @param deviceUrl Attribute has changed for the device
     */
    public fun onDeviceAttributeChanged(deviceUrl: String, deviceAttributes: List<DeviceAttribute>) {}

    /**
     * @param deviceUrl State has changed for the device
     */
    public fun onDeviceStateChanged(deviceUrl: String, deviceStates: List<DeviceState>) {}

    /**
     * @param deviceUrls Device has received one or many new events
     */
    public fun onDeviceEvent(deviceUrls: List<String>) {}
}
