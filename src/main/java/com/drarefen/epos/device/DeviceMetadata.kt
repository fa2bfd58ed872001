/*
 * Groups three compile-time string constants under a single object.
 */
package com.drarefen.epos.device

object DeviceMetadata {
    const val TAHOMA = "tahoma"
    const val TYPE = "type"
    const val MANUFACTURER = "manufacturer"
}
