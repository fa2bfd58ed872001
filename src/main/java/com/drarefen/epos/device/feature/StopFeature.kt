package com.drarefen.epos.device.feature

/**
 * The OGP feature "stop". It adds nothing to what the device itself offers.
 */
interface StopFeature : OGPFeature
