package com.lorvivik.drarefen.enums;

/**
 * Where a device is steered from: at once, or inside a scenario.
 */
public enum SteerType {
    DEVICE, SCENARIO
}
