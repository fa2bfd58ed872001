package com.drarefen.epos.enums

/**
 * The colour of a device's status: white when enabled and available, orange when enabled and unavailable, gray
 * when disabled and available, red when disabled and unavailable.
 */
enum class DeviceStatusColor {
    ColorWhite, ColorOrange, ColorGray, ColorRed
}
