package com.lorvivik.connexoon.device.interfaces;

/**
 * A view that controls a device; the device reads it in {@link CDevice#update(DeviceView)}.
 */
public interface DeviceView {
}
