package com.drarefen.epos.enums

/**
 * A radio device type, known by its widget name.
 */
interface RTDeviceType {
    val widget: String
}
