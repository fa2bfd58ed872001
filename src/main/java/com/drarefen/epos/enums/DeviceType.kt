package com.drarefen.epos.enums

/**
 * What a UI class holds: devices that act, or sensors.
 */
enum class DeviceType {
    ACTUATOR, SENSOR
}
