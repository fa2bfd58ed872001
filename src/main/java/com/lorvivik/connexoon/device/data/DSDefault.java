package com.lorvivik.connexoon.device.data;

/**
 * The device's own states, as EPOS keeps them.
 */
public class DSDefault implements CDeviceDataSource {
}
