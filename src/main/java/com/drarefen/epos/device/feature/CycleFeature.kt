package com.drarefen.epos.device.feature

/**
 * The OGP feature "cycle". It adds nothing to what the device itself offers.
 */
interface CycleFeature : OGPFeature
