package com.lorvivik.connexoon.device.data;

/**
 * Where the app reads a device's data from.
 */
public interface CDeviceDataSource {
}
