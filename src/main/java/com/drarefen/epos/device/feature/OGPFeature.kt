package com.drarefen.epos.device.feature

import com.drarefen.epos.device.Device

/**
 * The base of the OGP features. Only a Device implements a feature, and its defaults run on that device.
 */
interface OGPFeature {

    fun getDevice(): Device = this as Device
}
