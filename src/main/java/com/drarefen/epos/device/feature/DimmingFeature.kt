package com.drarefen.epos.device.feature

/**
 * The OGP feature "dimming". It adds nothing to what the device itself offers.
 */
interface DimmingFeature : OGPFeature
